/*
 * Feeds a list view with one row per Porra, taken from a list that callers replace through
 * setPorras. For each position, getView inflates a quinielas_cell row only when the list hands
 * back no recycled row. It caches that row's child views in a ViewHolder kept as the row's tag,
 * then fills in the date, the name, football's colour and icon, and a counter line. getCount and
 * getItem treat a null list as empty, so in that case the list view asks for no rows.
 */
package adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.jalvafen.mob.R;

import java.util.ArrayList;

import model.Football;
import model.Porra;
import model.User;

import utils.FontsHelper;
import utils.NumberHelper;

import widgets.PlayFulBetTextView;

public class PorrasAdapter extends BaseAdapter{
	
	/**
	 * Starts empty so a new adapter shows zero rows; setPorras may later swap in another list, or
	 * null, which getCount reports as 0.
	 */
	private ArrayList<Porra> porras = new ArrayList<Porra>();
    private Activity activity;

    public PorrasAdapter(Activity a) {
        activity = a;
    }

    @Override
    public int getCount() {
        if (this.porras != null) {
            return porras.size();
        }
        return 0;
    }
    @Override
    public Object getItem(int pos) {
        // A position outside the list throws IndexOutOfBoundsException from ArrayList; the list
        // view only asks for positions below getCount.
        if (porras != null) {
            return porras.get(pos);
        }
        return null;
    }
    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, whatever its position.
        return 0;
    }
    
    /**
     * convertView is the recycled row handed back by the list, or null when a new row has to be built.
     */
    @Override
	public View getView(final int posicion, View convertView, ViewGroup parent) {
    	
    	ViewHolder holder;
        View rowView = convertView;
	
        // With nothing to recycle, the layout is inflated and findViewById runs once; the holder
        // stored by setTag lets later reuses of this row skip both steps.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.quinielas_cell, null);
            
            holder.fecha = rowView.findViewById(R.id.fecha);
            holder.rivales = rowView.findViewById(R.id.rivales);
            holder.imatge = rowView.findViewById(R.id.imagenpelota);
            holder.backSport = rowView.findViewById(R.id.back);
            holder.players = rowView.findViewById(R.id.numPlayers);
            holder.friends = rowView.findViewById(R.id.friends);
            holder.rootlayout = rowView.findViewById(R.id.rootlayout);
            holder.playersLayout = rowView.findViewById(R.id.eventoNumPlayersLayout);
            
            rowView.setTag(holder);
            
        } else {
        	// A recycled row was built by this method, which always tags it with a ViewHolder, so
        	// the cast holds.
        	holder = (ViewHolder) convertView.getTag();
        }
        
        Porra item = (Porra) this.getItem(posicion);
        if (item!= null){

        	holder.fecha.setText(item.calcParsedDate(this.activity));
        	holder.fecha.setTypeface(FontsHelper.getInstance().getRegular());
        	
        	holder.rivales.setText(item.getName());
        	holder.rivales.setTypeface(FontsHelper.getInstance().getSemibold());
        	
        	// Every Porra row takes football's colour and icon; the item's own data is not
        	// consulted here.
        	holder.rootlayout.setBackgroundResource(new Football().getDefaultColor());
        	holder.imatge.setImageResource(new Football().getDefaultIcon());
        	
        	Typeface fontAwesome = FontsHelper.getInstance().getFontAwesome();
        	// Both branches set text, typeface and selected state, so a recycled row never keeps
        	// the previous item's counter or highlight; a row that first showed a porra with bets
        	// (selected) and is reused for one without bets goes back to unselected.
        	if (item.isWithBets()) {
        		Spanned icon_bets = Html.fromHtml( activity.getResources().getString(R.string.fa_database));
        		// %s turns the Spanned icon into plain text, keeping only its characters; the
        		// FontAwesome typeface then draws them as the icon, after the formatted points and
        		// two spaces.
        		holder.players.setText(String.format("%s  %s", PlayFulBetApplication.formatPoints(item.getPoints()), icon_bets));
        		holder.players.setTypeface(fontAwesome);
        		holder.playersLayout.setSelected(true);
        	} 
        	else {
        		Spanned fa_user = Html.fromHtml( activity.getResources().getString(R.string.fa_user));
        		holder.players.setText(String.format("%s  %s", NumberHelper.humanize (item.getUsersPlayed()), fa_user));
        		holder.players.setTypeface(fontAwesome);
        		holder.playersLayout.setSelected(false);
        	}
        	
        	if (item.getFriends() != null && item.getFriends().size() > 0) {
        		for (User user : item.getFriends().keySet()) {
        		}
        	}
        }
        return rowView;
    }
    
    private class ViewHolder {
        PlayFulBetTextView fecha;
        PlayFulBetTextView rivales;
        PlayFulBetTextView players;
        PlayFulBetTextView jugar;
        ImageView imatge;
        ImageView checkedlayout;
        ImageView backSport;
        RelativeLayout rootlayout;
        LinearLayout friends;
        LinearLayout playersLayout;
    }
    
    public ArrayList<Porra> getPorras() {
        return porras;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through this adapter; nothing
     * here tells the list view that the data changed.
     */
    public void setPorras(ArrayList<Porra> porras) {
        this.porras = porras;
    }
}
