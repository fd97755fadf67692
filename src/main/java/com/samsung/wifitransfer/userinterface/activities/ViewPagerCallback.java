/*
 * Lets a tutorial page tell its host screen that its button was pressed.
 */
package com.samsung.wifitransfer.userinterface.activities;

public interface ViewPagerCallback
{
    void onPageButtonClick();
}
