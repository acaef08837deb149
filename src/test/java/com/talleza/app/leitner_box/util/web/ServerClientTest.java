/*
 * Tests the Retrofit client from ApiClient against a local server fed from a temporary folder.
 * Collection lists are parsed into CollectionList objects, and registration, login and purchase
 * answers are checked by errorCode. serveData writes the server's files and starts it before each
 * test.
 */
package com.talleza.app.leitner_box.util.web;

import static org.junit.Assert.assertEquals;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.dictionary.sync.CollectionList;
import com.talleza.app.leitner_box.dictionary.sync.PurchaseData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The app's client (ApiClient, LitemanApi) against the server stand-in. */
public class ServerClientTest extends AppTest {
    /**
     * Built in serveData after the server starts, so its calls go to that server.
     */
    private LitemanApi api;

    @Before
    public void serveData() throws Exception {
        // lists.json names collection c1; c1.json holds its details, and c1.litf holds 2048 zero
        // bytes of content.
        File data = folder.newFolder("server");
        new File(data, "collections").mkdirs();
        Files.write(new File(data, "collections/lists.json").toPath(),
                "[{\"listTitle\":\"Popular\",\"collections\":[\"c1\"]}]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "collections/c1.json").toPath(),
                "{\"collectionName\":\"Fruits\",\"creatorName\":\"ann\",\"cardsNumber\":3}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "collections/c1.litf").toPath(), new byte[2048]);
        startServer(data);
        api = ApiClient.getService(LitemanApi.class);
    }

    private JSONObject json(retrofit2.Call<okhttp3.ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }

    @Test
    public void collectionListsComeFromTheServer() throws Exception {
        // The list's collection ids come back as objects, so "Fruits" and 3 can only come from
        // c1.json.
        List<CollectionList> lists = api.getCollectionLists().execute().body();
        assertEquals("Popular", lists.get(0).getListTitle());
        assertEquals("Fruits", lists.get(0).getCollections().get(0).getCollectionName());
        assertEquals(3, lists.get(0).getCollections().get(0).getCardsNumber());
    }

    @Test
    public void aRegisteredUserLogsInAndPurchasesStayUnpaid() throws Exception {
        // -1 marks success; registering the same name again gives 110, and a wrong password gives
        // 134.
        assertEquals(-1, json(api.registerUser("sara", "sara@example.org", "secret1")).getInt("errorCode"));
        assertEquals(110, json(api.registerUser("sara", "other@example.org", "secret1")).getInt("errorCode"));
        assertEquals(134, json(api.login("sara", "wrong", "app", "")).getInt("errorCode"));

        JSONObject login = json(api.login("sara", "secret1", "app", ""));
        assertEquals(-1, login.getInt("errorCode"));
        // The token is sent as a Bearer header; a new user has hcp 0, and an empty PurchaseData is
        // refused with 602.
        String auth = "Bearer " + login.getString("token");
        assertEquals(0, json(api.getHcpPurchase(auth)).getInt("hcp"));
        assertEquals(602, json(api.addPurchase(new PurchaseData(), auth)).getInt("errorCode"));
    }
}
