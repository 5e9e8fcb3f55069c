/*
 * Keeps call or chat history events in an NgnObservableList, with the newest event first. Adding
 * inserts at index 0, and every removal and clear goes straight to the observable list. getList
 * returns that observable list itself, so callers share it and see every change made here.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnObservableList;
import com.bravotro.common.core.utils.NgnPredicate;

import java.util.Collection;
import java.util.List;

public class NgnHistoryList {

	private final NgnObservableList<NgnHistoryEvent> observableEvents;
	/**
	 * Holds the plain list that backs observableEvents, as returned by its getList.
	 */
	private List<NgnHistoryEvent> events;

	public NgnHistoryList() {
		super();
		this.observableEvents = new NgnObservableList<>(true);
		this.events = this.observableEvents.getList();
	}

	/**
	 * Adds a new event to the list. New events should appear at the beginning of
	 * the list.
	 * 
	 * @param event
	 *            The event to add
	 */
	public void addEvent(final NgnHistoryEvent event) {
		// Inserting at index 0 keeps the list ordered from newest to oldest.
		this.observableEvents.add(0, event);
	}

	public void clear() {
		if (this.observableEvents != null) {
			this.observableEvents.clear();
		}
	}

	public NgnObservableList<NgnHistoryEvent> getList() {
		return this.observableEvents;
	}

	/**
	 * Removes by index, so position must lie between 0 and size minus one.
	 */
	public void removeEvent(final int position) {
		if (this.observableEvents != null) {
			this.observableEvents.remove(position);
		}
	}

	public void removeEvent(final NgnHistoryEvent event) {
		if (this.observableEvents != null) {
			this.observableEvents.remove(event);
		}
	}

	public void removeEvents(final NgnPredicate<NgnHistoryEvent> predicate) {
		if (this.observableEvents != null) {
			// The matching events are gathered first with filter and then removed together in one
			// removeAll call.
			this.observableEvents.removeAll(this.observableEvents.filter(predicate));
		}
	}

	/**
	 * Removes each listed event that is present; events that are not in the list are ignored by
	 * removeAll.
	 */
	public void removeEvents(final Collection<NgnHistoryEvent> events) {
		if (this.observableEvents != null) {
			this.observableEvents.removeAll(events);
		}
	}
}
