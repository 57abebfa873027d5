/*
 * Two page modes; LoginActivity's mode field starts at Login.
 */
package com.brivotor.a2bis;

enum LoginPageMode {
    Login,
    Register,
}
