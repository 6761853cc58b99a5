/*
 * Adds a status card to an event detail screen. The constructor finds the card container, and
 * paint inflates the event's status layout into it.
 */
package com.jalvafen.mob;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import model.Event;

import utils.MasterActivity;

public class StateRenderer {
    private Event event;

    private DetalleEventoActivity detalleEvento;

    public StateRenderer(Event pevent, DetalleEventoActivity detalleEvento) {

        this.event = pevent;
        this.detalleEvento = detalleEvento;
        this.cards=this.detalleEvento.findViewById(R.id.tarjetasDeInfo);
    }

    private LinearLayout cards;

    public void paint(){
        Integer layout = event.getStatusLayout();

        // A status layout of -1 means no card is added.
        if (layout!=-1){
            RelativeLayout statusCard = (RelativeLayout)MasterActivity.getActivity()
                    .getLayoutInflater().inflate(layout,this.cards,false);
            cards.addView(statusCard);
        }
    }
}
