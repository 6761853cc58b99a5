/*
 * Feeds a list view with one row per Quiniela, using the same quinielas_cell layout and ViewHolder
 * recycling as the porra list. getView inflates a row only when no recycled one is offered, and
 * stores the looked-up children as the row's tag. It then writes the date, the name, a colour and
 * icon chosen by the item's sport, and a counter showing either the fee or the inscription count.
 * A null list, set through setQuinielas, counts as zero rows and yields null items.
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
import model.Quiniela;
import model.User;

import utils.FontsHelper;
import utils.NumberHelper;

import widgets.PlayFulBetTextView;

public class QuinielasAdapter extends BaseAdapter {
	
	/**
	 * Initialised empty so a fresh adapter reports no rows before setQuinielas is called.
	 */
	private ArrayList<Quiniela> quinielas = new ArrayList<Quiniela>();
    private Activity activity;

    public QuinielasAdapter(Activity a) {
        activity = a;
    }

    @Override
    public int getCount() {
        if (this.quinielas != null) {
            return quinielas.size();
        }
        return 0;
    }
    @Override
    public Object getItem(int pos) {
        // Positions come from the list view and stay below getCount; any other index makes
        // ArrayList throw.
        if (quinielas != null) {
            return quinielas.get(pos);
        }
        return null;
    }
    @Override
    public long getItemId(int pos) {
        // All rows share id 0.
        return 0;
    }
    
    /**
     * convertView is the recycled row or null; parent is the containing list.
     */
    @Override
	public View getView(final int posicion, View convertView, ViewGroup parent) {
    	
    	ViewHolder holder;
        View rowView = convertView;
	
        // Inflation and the eight findViewById lookups happen only for new rows; recycled rows
        // reuse the holder saved with setTag.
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
        	// Rows passed back for reuse were tagged with a ViewHolder in the branch above, which
        	// makes this cast valid.
        	holder = (ViewHolder) convertView.getTag();
        }
        
        Quiniela item = (Quiniela) this.getItem(posicion);
        if (item!= null){
        	
        	holder.fecha.setText(item.calcParsedDate(this.activity));
        	holder.fecha.setTypeface(FontsHelper.getInstance().getRegular());
        	
        	holder.rivales.setText(item.getName());
        	holder.rivales.setTypeface(FontsHelper.getInstance().getSemibold());
        	
        	// With no sport, the row takes football's colour and icon, as an event without sport does.
        	if (item.getSport() != null) {
        		// Colour and icon both come from the same sport object, so the background and the
        		// ball image always match each other.
        		holder.rootlayout.setBackgroundResource(item.getSport().getDefaultColor());
        		holder.imatge.setImageResource(item.getSport().getDefaultIcon());
        	} else {
        		holder.rootlayout.setBackgroundResource(new Football().getDefaultColor());
        		holder.imatge.setImageResource(new Football().getDefaultIcon());
        	}
        	
        	Typeface fontAwesome = FontsHelper.getInstance().getFontAwesome();
        	// Each branch rewrites the counter, typeface and selected state, so a reused row
        	// cannot carry over the earlier quiniela's highlight.
        	if (item.isWithBets()) {
        		Spanned icon_bets = Html.fromHtml( activity.getResources().getString(R.string.fa_database));
        		// The fee is shown in points format, and the icon string, turned into plain text
        		// by %s, is drawn in the FontAwesome typeface after two spaces.
        		holder.players.setText(String.format("%s  %s", PlayFulBetApplication.formatPoints(item.getFee()), icon_bets));
        		holder.players.setTypeface(fontAwesome);
        		holder.playersLayout.setSelected(true);
        	} 
        	else {
        		Spanned fa_user = Html.fromHtml( activity.getResources().getString(R.string.fa_user));
        		// Without bets, the counter shows the humanized inscription count followed by the
        		// user icon, and the layout is left unselected.
        		holder.players.setText(String.format("%s  %s", NumberHelper.humanize (item.getInscriptions()), fa_user));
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
        ImageView imatge;
        ImageView backSport;
        RelativeLayout rootlayout;
        LinearLayout friends;
        LinearLayout playersLayout;
    }
    
    public ArrayList<Quiniela> getQuinielas() {
        return quinielas;
    }

    /**
     * Stores the given reference rather than a copy; the list view is not notified of the new data
     * from here.
     */
    public void setQuinielas(ArrayList<Quiniela> quinielas) {
        this.quinielas = quinielas;
    }
}
