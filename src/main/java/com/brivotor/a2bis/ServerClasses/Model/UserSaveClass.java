/*
 * Wraps one email address in an object with no getters.
 */
package com.brivotor.a2bis.ServerClasses.Model;

public class UserSaveClass
{
    private String email;
    public UserSaveClass( String email ) {
        this.email = email;

    }

}
