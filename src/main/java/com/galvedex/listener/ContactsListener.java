package com.galvedex.listener;

import com.galvedex.model.Contact;

import java.util.ArrayList;

/**
 * Internal class. Told the outcome of a friends list request.
 */
public interface ContactsListener {

    void onContactsReceived(ArrayList<Contact> contacts);

    void onContactsFailed(String message);
}
