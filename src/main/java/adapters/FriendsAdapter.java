/*
 * Binds a list of User objects to friend rows inflated from friends_fragment_cell. Each row shows
 * the avatar, a level badge and background, a rating, the username, country name and flag, and
 * total coins. Tapping a row opens that user's profile. Views are reused through a ViewHolder
 * stored in each row's tag.
 */
package adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import application.PlayFulBetApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galvedex.images.RoundedImageView;
import com.jalvafen.mob.R;
import com.jalvafen.mob.UserRenderer;

import java.util.ArrayList;
import java.util.Locale;

import model.Level;
import model.LevelFactory;
import model.User;

import utils.MasterActivity;

import widgets.PlayFulBetTextView;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

public class FriendsAdapter extends BaseAdapter {

	/**
	 * Can be null; getCount, getItem and getItemId then behave as for an empty list.
	 */
	private ArrayList<User> users;

	public FriendsAdapter(ArrayList<User> mData) {
		super();
		users = mData;
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}
	
	public ArrayList<User> getUsers() {
		return users;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for a position past the end rather than throwing.
		return users != null && users.size() > position ? users.get(position).getId() : 0l;
	}

	@Override
	public User getItem(int position) {
		return users != null && users.size() > position ? users.get(position) : null;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		// Only new rows are inflated and looked up; recycled rows reuse their holder.
		if (v == null) {
			viewHolder = new ViewHolder();
			viewHolder.position = position;
			LayoutInflater inflater = MasterActivity.getActivity().getLayoutInflater();
			v = inflater.inflate(R.layout.friends_fragment_cell, null);
			viewHolder.avatarImage = v.findViewById(R.id.avatar);
			viewHolder.backgroundImage = v.findViewById(R.id.background);
			viewHolder.rating = v.findViewById(R.id.rating);
			viewHolder.username = v.findViewById(R.id.username);
			viewHolder.userCountryImage = v.findViewById(R.id.user_country_image);
			viewHolder.userCountry = v.findViewById(R.id.user_country);
			viewHolder.coins = v.findViewById(R.id.coins);
			viewHolder.roundLevel = v.findViewById(R.id.round_level);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		// A null user leaves the recycled row's old content and click listener in place.
		final User u = getItem(position);
		
		if (u != null) {
			Glide.with(MasterActivity.getActivity()).load(u.getAvatar()).into(viewHolder.avatarImage);

			// The level's donut drawable backs the level badge; its friends shape is used as the
			// background when the user has no profile background.
			LevelFactory levelFactory = new LevelFactory();
			Level level = levelFactory.createLevel(u.getLevel());
			viewHolder.roundLevel.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(level.getdonut()));
			if (u.getProfile_background() != null) {
				Glide
						.with(MasterActivity.getActivity())
						.load(u.getProfile_background())
						.transition(withCrossFade())
						.into(viewHolder.backgroundImage);
			} else {
				viewHolder.backgroundImage.setImageResource(level.getFriendsBckShape());
			}

			// Only the integer part of the rating is used and 1 is subtracted, so "4.7" gives "4"
			// and then shows 3; a null, empty or single-space rating shows "-".
			if ((u.getRating() != null) && (!u.getRating().equals(" ")) && (!u.getRating().isEmpty())) {
				int rating = Integer.parseInt(u.getRating().split("\\.")[0]);
				rating = rating - 1;
				viewHolder.rating.setText(String.valueOf(rating));
			} else {
				viewHolder.rating.setText("-");
			}


			viewHolder.username.setText(u.getUsername());
			String countryCode = u.getCountry_code();
			if (countryCode != null) {
				// A Locale with an empty language and only a country code gives the country's
				// display name in the device's default locale.
				Locale loc = new Locale("", countryCode);
				viewHolder.userCountry.setText(loc.getDisplayCountry());
				// The flag file name is the lowercase country code; when the image fails to load,
				// the listener swaps in the world drawable.
				String url = "https://flags.example/assets/flags/" + u.getCountry_code().toLowerCase() + ".png";
				final ViewHolder holder = viewHolder;
				Glide.with(MasterActivity.getActivity())
						.load(url)
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								holder.userCountryImage.setImageResource(R.drawable.world);
								// Returning false lets Glide carry on with its normal failure and
								// success handling after the listener runs.
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								return false;
							}
						})
						.into(viewHolder.userCountryImage);
			} else {
				viewHolder.userCountry.setText(R.string.rest_of_the_world);
				viewHolder.userCountryImage.setImageResource(R.drawable.world);
			}

			// Negative totals clear the text instead of showing a value.
			if (u.getTotal_points() >= 0) {
				viewHolder.coins.setText(String.format("%s %s", PlayFulBetApplication.formatPoints(u.getTotal_points()), MasterActivity.getActivity().getResources().getString(R.string.coins)));
			} else {
				viewHolder.coins.setText("");
			}

			// Set on every bind so the listener opens the profile of the user now in this row.
			v.setOnClickListener(v1 -> new UserRenderer((MasterActivity) MasterActivity.getActivity(), String.valueOf(u.getId())).render());
		}

		return v;
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}
	
	/**
	 * Caches the row's child views; stored as the row's tag.
	 */
	private class ViewHolder {
		ImageView backgroundImage;
		RoundedImageView avatarImage;
		TextView rating;
		PlayFulBetTextView username;
		RoundedImageView userCountryImage;
		PlayFulBetTextView userCountry;
		PlayFulBetTextView coins;
		int position;
		View roundLevel;
	}
}
