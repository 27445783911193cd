/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package org.cocos2dx.lua;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider {
}
