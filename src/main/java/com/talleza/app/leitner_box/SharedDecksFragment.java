/*
 * Finds shared decks by id and lists their cards. Submitting a search runs HtmlFetchTask on the
 * decks URL plus shared/decks/ and the typed id. extractDecksJson cuts a JSON array out of the
 * page's last script, and populateDecks turns each inner array into a Card row. onStart and both
 * result callbacks swap the loading indicator and the list. Tapping a row opens
 * AnkiSharedCollectionActivity with that card's deck id.
 */
package com.talleza.app.leitner_box;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talleza.app.leitner_box.activity.AnkiSharedCollectionActivity;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.anki.Card;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.HtmlFetchTask;
import com.talleza.app.leitner_box.view.adapter.SharedCollectionAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.nodes.Document;

public class SharedDecksFragment extends Fragment {

    private SharedCollectionAdapter adapter;
    private AVLoadingIndicatorView loadingIndicator;
    private SearchView searchView;
    private TextView emptyView;
    private ListView listView;

    public SharedDecksFragment() {
        // Required empty public constructor
    }

    private Context getMyContext() {
        Context context;
        if (isAdded() && getActivity() != null) {
            context = getActivity();
        } else context = G.appContext;
        return context;
    }

    //region Download util methods
    // Pulls the decks JSON array out of the page's script
    private String extractDecksJson(Document doc) {
        String clearedScript = doc.body().getElementsByTag("script").last().outerHtml();
        // The group starts at the first bracket and stops at the first ", 1);" after it. For a
        // script holding init([[1,"a"],[2,"b"]], 1); it yields [[1,"a"],[2,"b"]]. Because the dot
        // does not match line breaks, the array must be on one line.
        Pattern jsonPattern = Pattern.compile("(\\[.+?),\\s1\\);");
        Matcher jsonMatcher = jsonPattern.matcher(clearedScript);
        if(jsonMatcher.find()) return jsonMatcher.group(1);
        else return "";
    }

    private void downloadSharedDeck(String deckId) {
        HtmlFetchTask fetchTask =  new HtmlFetchTask(new HtmlFetchTask.FetchListener() {
            @Override
            public void onStart() {
                loadingIndicator.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(Document doc) {
                loadingIndicator.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                String jsonArray = extractDecksJson(doc);
                populateDecks(jsonArray);
            }

            @Override
            public void onFailure() {
                loadingIndicator.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                Toaster.showLongToast(getMyContext(), R.string.response_error);
            }
        });
        // The typed query is appended to the URL as is, so it is expected to be a deck id.
        fetchTask.execute(ApiClient.getDecksUrl() + "shared/decks/" + deckId);
    }

    private void populateDecks(String jsonArray) {
        try {
            // The empty view is attached and the list cleared before parsing. An empty string or
            // bad JSON then throws and leaves the empty message showing. Rows added before a bad
            // entry stay in the list.
            listView.setEmptyView(emptyView);
            adapter.clear();
            JSONArray decksJsonArray = new JSONArray(jsonArray);
            for (int i = 0; i < decksJsonArray.length(); i ++) {
                // Each element must itself be an array; a non-array element throws JSONException
                // and stops the loop there.
                Card card = new Card(decksJsonArray.getJSONArray(i));
                adapter.add(card);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region View methods
    private void openCollection(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(getMyContext(), AnkiSharedCollectionActivity.class);
        intent.putExtra("COLLECTION_ID", adapter.getItem(position).getDeckId());
        startActivity(intent);
    }

    private void expandSearch(View v) {
        searchView.setIconified(false);
    }
    //endregion

    //region Overridden methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_download_litf, container, false);
        loadingIndicator = rootView.findViewById(R.id.loading_indicator);
        emptyView = rootView.findViewById(R.id.txtEmpty);
        listView = rootView.findViewById(R.id.listView_shared_litf);
        /*
         * a list to hold the Card objects of the shared decks
         */
        ArrayList<Card> decks = new ArrayList<>();

        /*
         * Create an adapter to be responsible for populating listView_shared_litf
         * with data from the previous array list
         */
        adapter = new SharedCollectionAdapter(getMyContext(), decks);

        /*
         * Attach the adapter to listView_shared_litf
         * to display the list of shared decks.
         */
        listView.setAdapter(adapter);

        /*
         * Show the title TextView
         */
        final TextView titleTV = rootView.findViewById(R.id.txt_title);
        // The title view in the shared layout is hidden by default and shown only by this
        // fragment.
        titleTV.setVisibility(View.VISIBLE);

        searchView = rootView.findViewById(R.id.search_view);
        searchView.setOnClickListener((view -> expandSearch(view)));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                downloadSharedDeck(s);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Detaching the empty view while typing hides the message left over from a
                // previous lookup.
                listView.setEmptyView(null);
                return false;
            }
        });

        listView.setOnItemClickListener(((adapterView, view, i, l) ->
                openCollection(adapterView, view, i, l)));
        return rootView;
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //endregion
}
