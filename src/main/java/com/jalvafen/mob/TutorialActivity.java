/*
 * Shows a four-page intro in a ViewPager with a dot indicator. The pages are built by the inner
 * adapter from title and description pairs. Leaving through the skip button, or through the start
 * button shown only on the last page, stores openTutorial as false in the app's shared
 * preferences, opens MainActivity and finishes this screen.
 */
package com.jalvafen.mob;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import model.TutorialItem;

import utils.MasterActivity;

import widgets.CirclePageIndicator;
import widgets.PlayFulBetTextView;

public class TutorialActivity extends MasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the helpers below look up its views.
        setContentView(R.layout.tutorial_main_layout);

        initViewPager();
        configSkipIntro();
    }


    private void configSkipIntro() {
        LinearLayout skipButton = findViewById(R.id.tutorialSaltarIntro);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes in the background; finish removes the tutorial from the back stack,
                // so Back from the main screen does not return here.
                getPFBSharedPreferences().edit().putBoolean("openTutorial", false).apply();
                Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    private void initViewPager() {
        ViewPager viewPager = findViewById(R.id.tutorialViewPager);

        // List order is page order; index 1 gets its own layout in the adapter.
        ArrayList<TutorialItem> items = new ArrayList<>();

        items.add(new TutorialItem(this.getString(R.string.tutorialTitle1), this.getString(R.string.tutorialDesc1)));
        // On page 1 only this title is shown, because that layout has no description set.
        items.add(new TutorialItem(this.getString(R.string.tutorialTitle2),this.getString(R.string.tutorialDesc2Eventos)));
        items.add(new TutorialItem(this.getString(R.string.tutorialTitle3),this.getString(R.string.tutorialDesc3)));
        items.add(new TutorialItem(this.getString(R.string.tutorialTitle4),this.getString(R.string.tutorialDesc4)));


        TutorialPagerAdapter adapter = new TutorialPagerAdapter(items);
        viewPager.setAdapter(adapter);

        CirclePageIndicator indicator = findViewById(R.id.tutorialIndicator);
        // Bound after the adapter is set, so the indicator can read the page count.
        indicator.setViewPager(viewPager);
    }


    private class TutorialPagerAdapter extends PagerAdapter {

        private ArrayList<TutorialItem> items;

        public TutorialPagerAdapter(ArrayList<TutorialItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is also its key object, because instantiateItem returns the view
            // itself.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells ViewPager to rebuild every page whenever the data set is reported as changed.
            return POSITION_NONE;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = getLayoutInflater();

            View view;
            if(position == 1) {
                // Inflated without a parent; it is attached by hand further down.
                view = inflater.inflate(R.layout.tutorial_item_second_page, null);
            } else {
                view = inflater.inflate(R.layout.tutorial_item_layout, null);

                PlayFulBetTextView description = view.findViewById(R.id.tutorialItemDescription);
                description.setText(items.get(position).getDescription());

                ImageView tutorialIcon = view.findViewById(R.id.tutorial_amigos_icon);
                // The extra icon appears only on the last page, index 3 of 4.
                if(position == getCount() - 1) {
                    tutorialIcon.setVisibility(View.VISIBLE);
                } else {
                    tutorialIcon.setVisibility(View.GONE);
                }
            }

            // Both page layouts must contain this title view and the start button, or these
            // lookups return null.
            PlayFulBetTextView title = view.findViewById(R.id.tutorialItemTitle);
            title.setText(items.get(position).getTitle());


            LinearLayout startButton = view.findViewById(R.id.tutorialStartButton);
            if(position == getCount() - 1) {
                startButton.setVisibility(View.VISIBLE);
            } else {
                startButton.setVisibility(View.GONE);
            }

            // Attached on every page, but only the last page's button is visible to be tapped.
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Created on the main thread, so the delayed step runs there 400 ms after the
                    // tap.
                    Handler openMainHandler = new Handler();
                    openMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPFBSharedPreferences().edit().putBoolean("openTutorial", false).apply();
                            Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 400);
                }
            });

            // The ViewPager handles page placement, so the insert index does not set page order.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view returned by instantiateItem is the object passed here, so it is removed
            // directly.
            container.removeView((View) object);
        }
    }

}
