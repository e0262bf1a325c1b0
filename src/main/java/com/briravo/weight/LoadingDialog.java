/*
 * Builds a modal loading dialog whose view, inflated once in the constructor, shows a looping
 * frame animation and a message line. The constructor assembles and starts the animation and sets
 * the content view, so the animation is already running when show is called. The message text is
 * only written in onCreate, which the dialog runs the first time it is shown, so the message
 * passed to the constructor takes effect then.
 */
package com.briravo.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.apputilslib.R;

public class LoadingDialog extends Dialog {
	private View mView;
	private String message = null;
	private ImageView iv;
	private AnimationDrawable mAnimation;
	private TextView tips_loading_msg;
	private Context context;
	ProgressBar progressBar;
	public LoadingDialog(Context context, String message) {
		super(context, R.style.MyDialog02);
		this.context=context;
		this.message = message;
		mView = LayoutInflater.from(context).inflate(R.layout.dia_loading, null);
		iv = (ImageView) mView.findViewById(R.id.progress_img);
		mAnimation = new AnimationDrawable();
		// Twelve frames of 100 ms each give one full cycle every 1.2 seconds (12 × 100 ms).
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_01), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_02), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_03), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_04), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_05), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_06), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_07), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_08), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_09), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_10), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_11), 100);
		mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_12), 100);
		// With one-shot off the animation loops until stopped; nothing in this class stops it.
		mAnimation.setOneShot(false);
		iv.setBackground(mAnimation);
		if (mAnimation != null && !mAnimation.isRunning()) {
			mAnimation.start();
		}
		setContentView(mView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tips_loading_msg = (TextView) mView.findViewById(R.id.tips_loading_msg);
		// A null message falls back to a fixed default text; an empty string is shown as empty,
		// not replaced.
		tips_loading_msg.setText(message == null ? "正在请求" : message);
	}

}
