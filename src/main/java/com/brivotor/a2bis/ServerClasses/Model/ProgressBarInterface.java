package com.brivotor.a2bis.ServerClasses.Model;

///Screens that show a progress indicator while a server call runs
public interface ProgressBarInterface
{
    void showProgress(boolean show);
}
