/*
 * Shows a modal dialog, with an optional title and message, around the inflated error_dialog
 * layout, and forwards its accept and cancel buttons to a DialogCallBack. Each constructor
 * inflates the layout from the activity returned by MasterActivity.getActivity(), and nothing is
 * shown until paint is called.
 */
package com.jalvafen.mob;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.EventListener;

import utils.MasterActivity;

public class ErrorDialogRenderer {
	
	private AlertDialog dialog;
	private String title;
	private String message;
	private DialogCallBack callBack;
	private LinearLayout dialog_view;

	
	
	/**
	 * Title and message stay null with this constructor.
	 */
	public ErrorDialogRenderer(DialogCallBack calback){
		this.callBack = calback;
		LayoutInflater adbInflater = MasterActivity.getActivity().getLayoutInflater();  
		dialog_view = (LinearLayout) adbInflater.inflate(R.layout.error_dialog, null);
	}
	
	
	public ErrorDialogRenderer(String titulo ,DialogCallBack calback){
		this.title = titulo;
		this.callBack = calback;
		LayoutInflater adbInflater = MasterActivity.getActivity().getLayoutInflater();  
		dialog_view = (LinearLayout) adbInflater.inflate(R.layout.error_dialog, null);
	}
	
	public ErrorDialogRenderer(String titulo ,String mensaje,DialogCallBack calback){
		this.title = titulo;
		this.message = mensaje;
		this.callBack = calback;
		LayoutInflater adbInflater = MasterActivity.getActivity().getLayoutInflater();  
		dialog_view = (LinearLayout) adbInflater.inflate(R.layout.error_dialog, null);
	}
	
		
	/*
	 * Es el que va a pintar el dialog para luego pintarlo despues
	 */
	public void paint(){
		// The view must be set before show, and the buttons are looked up in dialog_view after
		// show.
		dialog =  new AlertDialog.Builder(MasterActivity.getActivity()).setTitle(title).setMessage(message).setView(dialog_view).create();
		dialog.show();
		
		Button button_accept = dialog_view.findViewById(R.id.createAccountButton);
		Button button_cancel = dialog_view.findViewById(R.id.cancelButton);
		
		
		button_accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The callback runs before the dialog is cancelled, so it still sees the dialog
				// open.
				callBack.onAccept();
				dialog.cancel();
			}
		});
		
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.onCancel();
				dialog.cancel();
			}
		});
	}
	
	
	/** DialogCallBack
	 */
	public interface DialogCallBack extends EventListener{
		void onAccept();
		void onCancel();
	}
	
}
