package lorbera.driveme.Activity;

import lorbera.driveme.R;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place search for Home's pickup and destination rows. As the user types, the text is looked up
 * with the Geocoder and up to five matches are listed. Picking one returns RESULT_OK with
 * PlaceName and PlaceId (both the address text), lat and log.
 */
public class SearchPlaceActivity extends Activity {
    EditText edtSearch;
    ListView lstPlaces;
    ArrayAdapter<String> adapter;
    /**
     * The matches shown in the list and their address texts, index for index.
     */
    ArrayList<Address> places = new ArrayList<Address>();
    ArrayList<String> placeNames = new ArrayList<String>();
    SearchTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        lstPlaces = (ListView) findViewById(R.id.lstPlaces);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, placeNames);
        lstPlaces.setAdapter(adapter);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the newest text is looked up; an older lookup still pending is dropped.
                if (searchTask != null)
                    searchTask.cancel(true);
                String text = s.toString().trim();
                if (text.length() == 0) {
                    showPlaces(new ArrayList<Address>());
                    return;
                }
                search(text);
            }
        });

        lstPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address address = places.get(position);
                String placeName = placeNames.get(position);
                Intent data = new Intent();
                data.putExtra("PlaceName", placeName);
                // The address text doubles as the place id; Home resolves it back to the place.
                data.putExtra("PlaceId", placeName);
                data.putExtra("lat", String.valueOf(address.getLatitude()));
                data.putExtra("log", String.valueOf(address.getLongitude()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (searchTask != null)
            searchTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Looks the text up off the main thread. From Android 13 (API 33) on, the geocoder's listener
     * form does the lookup asynchronously itself; before that the blocking form runs in an
     * AsyncTask. The matches are listed on the main thread, unless the text has changed since.
     */
    private void search(final String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            new Geocoder(this).getFromLocationName(text, 5, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    showPlacesFor(text, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    showPlacesFor(text, new ArrayList<Address>());
                }
            });
        } else {
            searchTask = new SearchTask();
            searchTask.execute(text);
        }
    }

    private void showPlacesFor(final String text, final List<Address> result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && text.equals(edtSearch.getText().toString().trim()))
                    showPlaces(result != null ? result : new ArrayList<Address>());
            }
        });
    }

    private void showPlaces(List<Address> result) {
        places.clear();
        placeNames.clear();
        for (Address address : result) {
            places.add(address);
            placeNames.add(getAddressText(address));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The address lines joined with ", ", or the feature name when the address has no lines.
     */
    private static String getAddressText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line == null || line.length() == 0)
                continue;
            if (text.length() > 0)
                text.append(", ");
            text.append(line);
        }
        if (text.length() == 0 && address.getFeatureName() != null)
            text.append(address.getFeatureName());
        return text.toString();
    }

    /**
     * Runs the blocking geocoder lookup off the main thread (before API 33) and lists the matches
     * when it is done. A failed lookup lists nothing.
     */
    class SearchTask extends AsyncTask<String, Void, List<Address>> {
        @Override
        protected List<Address> doInBackground(String... params) {
            try {
                List<Address> result = new Geocoder(SearchPlaceActivity.this).getFromLocationName(params[0], 5);
                if (result != null)
                    return result;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return new ArrayList<Address>();
        }

        @Override
        protected void onPostExecute(List<Address> result) {
            if (!isCancelled())
                showPlaces(result);
        }
    }
}
