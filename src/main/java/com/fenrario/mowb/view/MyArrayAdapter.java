/*
 * A list adapter that shows each item's String.valueOf text in a TextView of an inflated row, and
 * filters items by case-insensitive substring. The first filtering copies the shown list into
 * originalValues, which then holds the full set. From then on addAll feeds that set, and each
 * filtering copies it under the lock and publishes the matches as the new shown list.
 */
package com.fenrario.mowb.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

/**
 * An array adapter over its own list that filters on the items' text (toString), keeping every
 * item: items added while a filter is applied show once it is applied again.
 */
public class MyArrayAdapter<T> extends BaseAdapter implements Filterable {
	/**
	 * Guards originalValues and the choice between the two lists, since performFiltering runs on a
	 * worker thread while addAll may run on another.
	 */
	private final Object lock = new Object();
	private final LayoutInflater inflater;
	private final int resource;
	private final int textViewResourceId;
	/** The items shown. */
	private List<T> objects;
	/** Every item, once a filter has been applied. */
	private List<T> originalValues;
	private Filter filter;

	public MyArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.textViewResourceId = textViewResourceId;
		this.objects = objects;
	}

	public void addAll(Collection<? extends T> items) {
		synchronized (lock) {
			// Once a filter has been applied, new items join only the full set; the shown list is
			// a filtered copy and picks them up at the next filtering.
			if (originalValues != null) {
				originalValues.addAll(items);
			} else {
				objects.addAll(items);
			}
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return objects.size();
	}

	public T getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		((TextView) view.findViewById(textViewResourceId)).setText(String.valueOf(getItem(position)));
		return view;
	}

	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> all;
					synchronized (lock) {
						if (originalValues == null) {
							originalValues = new ArrayList<T>(objects);
						}
						// Matching works on a copy, so it runs outside the lock.
						all = new ArrayList<T>(originalValues);
					}
					List<T> shown = all;
					// A null or empty constraint shows every item.
					if (constraint != null && constraint.length() > 0) {
						String text = constraint.toString().toLowerCase();
						shown = new ArrayList<T>();
						for (T item : all) {
							// For example, the constraint "La" keeps an item whose text is "Houhai
							// lake".
							if (String.valueOf(item).toLowerCase().contains(text)) {
								shown.add(item);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = shown;
					results.count = shown.size();
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					objects = (List<T>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
