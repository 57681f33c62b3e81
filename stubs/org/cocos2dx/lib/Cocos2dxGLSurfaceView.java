/*
 * Stand-in for cocos2d-x's Java library (the engine and its renderer are not part of this project):
 * only what JewelsAndroid and its layout use.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private Cocos2dxEditText mTextField;

	/**
	 * Touches reach no engine here; cocos2d-x's view forwards them to its native side.
	 */
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		setRenderer(renderer);
	}

	public void setTextField(Cocos2dxEditText textField) {
		mTextField = textField;
	}
}
