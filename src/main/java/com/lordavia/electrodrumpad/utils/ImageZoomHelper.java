package com.lordavia.electrodrumpad.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordavia.electrodrumpad.R;

/**
 * Utility class that helps zoom in an image.
 */
public class ImageZoomHelper
{

	/**
	 * Shows imageView as a zoomed copy of a view, growing it from the view's bounds to fill
	 * container; a click on the image shrinks it back.
	 */
	private final ViewGroup container;
	private final ImageView imageView;
	private final int duration;
	private AnimatorSet animatorSet;
	private View zoomedView;

	/**
	 * Create a new helper object to zooming in image.
	 */
	public ImageZoomHelper(ViewGroup container, ImageView imageView, int duration) {
		this.container = container;
		this.imageView = imageView;
		this.duration = duration;
	}

	public AnimatorSet getAnimatorSet() {
		return animatorSet;
	}

	public void zoomIntoView(final View view) {
		// Cancel runs before the thumbnail is hidden below. The previous zoom-out's cancel
		// listener resets the alpha to 1, and this order keeps that reset from undoing the new
		// hiding.
		if (animatorSet != null)
			animatorSet.cancel();
		if (zoomedView != null)
			zoomedView.setAlpha(1f);
		zoomedView = view;

		// The start bounds for the zoomed image.
		final Rect finalBounds = new Rect();
		Rect globalOffset = new Rect();
		Point globalOffsetPoint = new Point();

		// The start scale for the zoomed image (end is 1f).
		float startScale;

		// Calculate the start bounds for the zoomed image; the image is fully
		// zoomed in when it covers the container.
		// Also calculate the scaling factor. We match the larger dimension
		// (either width or height) so that the entire image is visible.
		// (the smaller dimension will be scaled equally as the other one
		// is, so that the image doesn't appear distorted as it's scaled).

		view.getGlobalVisibleRect(finalBounds);
		container.getGlobalVisibleRect(globalOffset, globalOffsetPoint);
		// Both rectangles are moved to container coordinates because View.X and View.Y are
		// relative to the parent.
		finalBounds.offset(-globalOffsetPoint.x, -globalOffsetPoint.y);
		globalOffset.offset(-globalOffsetPoint.x, -globalOffsetPoint.y);

		// Compares aspect ratios. Example: a 1000x2000 container (0.5) and a 200x200 thumbnail
		// (1.0) take the else branch: startScale 0.2, startHeight 400, deltaHeight 100, so top
		// moves up 100 and bottom down 100.
		if ((float) globalOffset.width() / globalOffset.height() > (float) finalBounds.width() / finalBounds.height()) {
			// Extend start bounds horizontally
			startScale = (float) finalBounds.height() / globalOffset.height(); //要放大的图片比例
			float startWidth = startScale * globalOffset.width(); //要放大的图片宽度
			float deltaWidth = (startWidth - finalBounds.width()) / 2; //放大后图片增加的宽度的一半
			finalBounds.left = (int) (finalBounds.left - deltaWidth);
			finalBounds.right = (int) (finalBounds.right + deltaWidth);
		} else {
			// Extend start bounds vertically
			startScale = (float) finalBounds.width() / globalOffset.width();
			float startHeight = startScale * globalOffset.height();
			float deltaHeight = (startHeight - finalBounds.height()) / 2;
			finalBounds.top = (int) (finalBounds.top - deltaHeight);
			finalBounds.bottom = (int) (finalBounds.bottom + deltaHeight);
		}

		final float invertStartScale = startScale;

		// Hide the thumbnail and show the zoomed-in view. When the animation
		// begins, it will position the zoomed-in view in the place of the
		// thumbnail.
		view.setAlpha(0f);
		imageView.setVisibility(View.VISIBLE);

		// Set the pivot point for SCALE_X and SCALE_Y transformations
		// to the top-left corner of the zoomed-in view (the default
		// is the center of the view).
		imageView.setPivotX(0f);
		imageView.setPivotY(0f);

		// Construct and run the parallel animation of the four translation and
		// scale properties (X, Y, SCALE_X, and SCALE_Y).
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(imageView, View.X, finalBounds.left, globalOffset.left))
				.with(ObjectAnimator.ofFloat(imageView, View.Y, finalBounds.top, globalOffset.top))
				.with(ObjectAnimator.ofFloat(imageView, View.SCALE_X, startScale, 1f))
				.with(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, startScale, 1f));
		set.setDuration(duration);
		set.setInterpolator(new DecelerateInterpolator());

		set.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation) {
				animatorSet = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animatorSet = null;
			}

		});
		set.start(); //这里开始播放动画
		animatorSet = set;

		// Upon clicking the zoomed-in image, it should zoom back down
		// to the original bounds and show the thumbnail instead of
		// the expanded image.

		//Set方法是在setOnClickListener中去执行，这样就说明，set播放的时候，是没有包含onClickListener的，当触发这个Listener的时候就播放新的Set
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view_tmp) {
				// Animate the four positioning/sizing properties in parallel,
				// back to their original values.
				if (animatorSet != null)
					animatorSet.cancel();

				AnimatorSet set = new AnimatorSet();
				set.play(ObjectAnimator.ofFloat(imageView, View.X, finalBounds.left))
						.with(ObjectAnimator.ofFloat(imageView, View.Y, finalBounds.top))
						.with(ObjectAnimator.ofFloat(imageView, View.SCALE_X, invertStartScale))
						.with(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, invertStartScale));
				set.setDuration(duration);
				set.setInterpolator(new DecelerateInterpolator());
				set.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation) {
						// Cancel restores the thumbnail too, so a zoom-out cut short never leaves
						// it invisible.
						view.setAlpha(1f);
						imageView.setVisibility(View.GONE);
						animatorSet = null;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						view.setAlpha(1f);
						imageView.setVisibility(View.GONE);
						animatorSet = null;
					}
				});
				set.start();
				animatorSet = set;
			} //end of onClick
		}); //end of setOnClickListener
	} //end of zoomIntoView

	public void showImageUri(View view, Uri uri) {
		// Glide loads asynchronously, so the zoom can start while the placeholder is still shown.
		Glide.with(container.getContext())
				.load(uri)
				.placeholder(R.drawable.feedback_iv_defalut)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
		zoomIntoView(view);
	}

	public void showImageUrl(View view, String url) {
		Glide.with(container.getContext())
				.load(url)
				.placeholder(R.drawable.feedback_iv_defalut)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
		zoomIntoView(view);
	}
}
