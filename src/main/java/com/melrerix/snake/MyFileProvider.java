/*
 * Empty FileProvider subclass; all file-sharing behaviour comes from the support-library base
 * class.
 */
package com.melrerix.snake;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider
{
}
