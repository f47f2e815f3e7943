/*
 * Feeds place suggestions from the Places API into a list that always ends with one extra row,
 * which inflates the powered_by_google layout. Typing goes through the Filter from getFilter. Its
 * performFiltering calls getAutocomplete, which blocks on the Places request, keeps only
 * predictions whose secondary text contains United Arab Emirates, and returns a frozen list. Its
 * publishResults then stores that list in resultList and notifies the view. getCount, getItem and
 * getView all read resultList, so it is the state shared between the filter and the rendering
 * side. The GoogleApiClient must be connected when a query runs, or the query yields no rows.
 */
package com.melnoren.android.UI.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AutocompleteLocationListAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "AutocompleteAdapter";

    /**
     * One span shared by every row; the prediction text getters apply it to the parts of the text
     * that match the typed query.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    private LayoutInflater inflater;

    private GoogleApiClient apiClient;

    private LatLngBounds bounds;

    private AutocompleteFilter filter;

    /**
     * Stays null until a filter pass publishes, and each pass replaces it wholesale rather than
     * adding to it.
     */
    private ArrayList<AutocompletePrediction> resultList;

    public AutocompleteLocationListAdapter(Context context, GoogleApiClient apiClient, LatLngBounds bounds,
                                           AutocompleteFilter filter) {
        inflater = LayoutInflater.from(context);
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    @Override
    public int getCount() {
        // The +1 is the trailing attribution row, so with no results the count is 1; with 3
        // predictions it is 4, and position 3 is the trailer.
        return (resultList != null ? resultList.size() : 0) + 1;
    }

    @Override
    public AutocompletePrediction getItem(int position) {

        // Returns null for the trailing row (position equal to the list size), so callers must
        // expect null at the last position.
        return resultList != null && position < resultList.size() ? resultList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {

        // Any position at or beyond the list size gets the attribution layout. Each call inflates
        // a fresh view instead of reusing the one passed in, so a recycled attribution row is
        // never shown as a prediction row, or the reverse.
        if (resultList != null && position < resultList.size()) {
            AutocompletePrediction item = getItem(position);
            if (item != null) {
                Log.d(TAG, item.getFullText(STYLE_BOLD).toString());
                view = inflater.inflate(R.layout.address_list_item, null);
                ((TextView) view.findViewById(R.id.primaryTextView)).setText(item
                        .getPrimaryText(STYLE_BOLD));
                ((TextView) view.findViewById(R.id.secondaryTextView)).setText(item
                        .getSecondaryText(STYLE_BOLD));
            }
        } else {
            view = inflater.inflate(R.layout.powered_by_google, null);
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    // Filter runs performFiltering on a background thread, so the blocking await
                    // in getAutocomplete does not stall the UI. A null result leaves count at 0.
                    // The list is swapped in by publishResults, on the UI thread.
                    ArrayList<AutocompletePrediction> found = getAutocomplete(constraint);
                    if (found != null) {
                        results.values = found;
                        results.count = found.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When the query failed or the constraint was null, results.values is null, so
                // resultList becomes null and only the attribution row remains.
                resultList = results != null ? (ArrayList<AutocompletePrediction>) results.values : null;
                // An empty result invalidates the data set instead of just reporting a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // Passing null as the style gives plain text without bold spans, which is the
                    // text placed in the field when a suggestion is picked.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    /**
     * Runs on the filter's background thread. It returns null when the client is not connected or
     * the request status is not successful; otherwise it returns a detached list holding only
     * predictions whose secondary text names the emirates.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        if (apiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + constraint);

            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(apiClient, constraint.toString(),
                            bounds, filter);

            // Blocks the filtering thread for up to 60 seconds while waiting for the response.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                CPALog.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                // The buffer is released here because the early return skips freezeAndClose, which
                // would otherwise close it.
                autocompletePredictions.release();
                return null;
            }

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // freezeAndClose copies each prediction into a standalone object and closes the
            // buffer, so the returned list stays valid after the buffer is gone.
            ArrayList<AutocompletePrediction> resultList = DataBufferUtils
                    .freezeAndClose(autocompletePredictions);

            // filter for united arab emirates
            for (int resultIndex = resultList.size() - 1; resultIndex >= 0; resultIndex--) {
                // The loop walks from the end so that a removal only shifts entries already
                // checked; with 3 items, removing index 2 and then index 1 leaves index 0 where it
                // was.
                AutocompletePrediction prediction = resultList.get(resultIndex);
                if (!prediction.getSecondaryText(null).toString().contains("United Arab Emirates"))
                    resultList.remove(resultIndex);
            }
            return resultList;
        }
        // A disconnected client yields null, which performFiltering turns into a count of 0.
        CPALog.e(TAG, "Google API client is not connected for autocomplete query.");
        return null;
    }

}
