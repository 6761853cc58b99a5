/*
 * Drives the help panel on the event detail screen. paint fills the panel's title and text from
 * the event's sport and attaches click handlers. The help button reveals the panel over a dimmed
 * background, and both the close button and the background hide it. On Lollipop and later the
 * reveal is a circular animation; older versions fade instead. The hide mirrors the reveal, and
 * when it ends it resets the background and makes the panel invisible. The views are found once in
 * the constructor and shared by all handlers.
 */
package com.jalvafen.mob;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import model.Event;

import utils.MasterActivity;

import widgets.PlayFulBetTextView;

public class HelpRenderer
{

	private Event event;

	private LinearLayout cards;
	private RelativeLayout helpLayout;
	private FrameLayout fondo;
	private DetalleEventoActivity detalleEvento;
	/**
	 * Milliseconds, used by both the in and out animations on either API path.
	 */
	private static int ANIM_DURATION = 300;

	/**
	 *
	 * @param event evento sellecionado
	 * @param detalleEvento
     */
	public HelpRenderer(Event event, DetalleEventoActivity detalleEvento)
	{
		this.event = event;
		this.detalleEvento = detalleEvento;

		cards = detalleEvento.findViewById(R.id.tarjetasDeInfo);
		fondo = detalleEvento.findViewById(R.id.fondo);
		helpLayout = detalleEvento.findViewById(R.id.help_layout);
	}

	public void paint()
	{
		PlayFulBetTextView help_title = detalleEvento.findViewById(R.id.help_title);
		// Uppercased with the default locale.
		help_title.setText(event.getSport().getName().toUpperCase());

		PlayFulBetTextView help_text = detalleEvento.findViewById(R.id.help_text);
		// getHelpText is used as a string resource id.
		help_text.setText(MasterActivity.getActivity().getResources().getString(event.getSport().getHelpText()));

		PlayFulBetTextView help_button = detalleEvento.findViewById(R.id.help_button);
		help_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The background is dimmed and the panel made visible before the size check, so
				// that a layout pass can measure it.
				fondo.setAlpha(0.5f);
				helpLayout.setVisibility(View.VISIBLE);

				// A width of 0 means the panel is not measured yet, and the circular reveal needs
				// its size. The animation therefore waits for the next global layout, and the
				// listener removes itself so it fires once.
				if (helpLayout.getWidth() == 0)
				{
					try
					{
						helpLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
						{
							@Override
							public void onGlobalLayout()
							{
								runAnimationIn();
								helpLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						});
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					runAnimationIn();
				}
			}
		});

		PlayFulBetTextView close_button = detalleEvento.findViewById(R.id.close_button);
		close_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				runAnimationOut();
			}
		});

		fondo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				runAnimationOut();
			}
		});
	}

	private void runAnimationIn()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Center is 40 px in from the right edge and 24 px down. The radius is the panel
			// diagonal, e.g. 300×400 gives 500, so from any center inside the panel the circle
			// covers all of it.
			int x = helpLayout.getWidth() - 40;
			int y = 24;

			float finalRadius = (float) Math.hypot(helpLayout.getWidth(), helpLayout.getHeight());
			Animator anim = ViewAnimationUtils.createCircularReveal(helpLayout, x, y, 0, finalRadius);
			anim.setDuration(ANIM_DURATION);

			fondo.setVisibility(View.VISIBLE);
			anim.start();
		}
		else
		{
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setDuration(ANIM_DURATION);

			fondo.setVisibility(View.VISIBLE);
			helpLayout.setVisibility(View.VISIBLE);

			AnimationSet set = new AnimationSet(false);
			set.addAnimation(animation);

			helpLayout.startAnimation(animation);
		}
	}

	private void runAnimationOut()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int x = helpLayout.getWidth() - 40;
			int y = 24;

			float finalRadius = (float) Math.hypot(helpLayout.getWidth(), helpLayout.getHeight());

			// Same center as the reveal, with radius shrinking from the diagonal to 0.
			Animator anim = ViewAnimationUtils.createCircularReveal(helpLayout, x, y, finalRadius, 0);
			anim.setDuration(ANIM_DURATION);
			anim.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);

					// Cleanup waits for the animation end so the shrinking circle stays visible.
					// INVISIBLE rather than GONE keeps the measured width, so the next open can
					// animate directly.
					fondo.setAlpha(0.0f);
					fondo.setVisibility(View.GONE);
					helpLayout.setVisibility(View.INVISIBLE);
				}
			});
			anim.start();
		}
		else
		{
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(ANIM_DURATION);

			AnimationSet set = new AnimationSet(false);
			set.addAnimation(animation);

			helpLayout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Same end state as the Lollipop path.
					fondo.setAlpha(0.0f);
					fondo.setVisibility(View.GONE);
					helpLayout.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
		}
	}
}
