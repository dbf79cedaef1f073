/*
 * FileProvider subclass with no behavior of its own; FileProvider does all the content serving.
 */
package com.priratia.animationeffect.videomaker.Utill;

import androidx.core.content.FileProvider;

public class EasyFileProvider extends FileProvider {

}
