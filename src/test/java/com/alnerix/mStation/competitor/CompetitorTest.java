package com.alnerix.mStation.competitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.CompetitorMapManagement;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Synchronize;
import com.alnerix.mStation.activities.SynchronizeDataCompetitor;
import com.alnerix.mStation.bean.CompetitorAgent;
import com.alnerix.mStation.database.CompetitorDB;
import com.alnerix.mStation.slidingmenu.model.NavDrawerItem;
import com.alnerix.mStation.subActivities.AddCompetitorActivity;
import com.alnerix.mStation.subActivities.SelectLocationActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gateway.Row;
import gateway.GatewayStub;

@RunWith(RobolectricTestRunner.class)
public class CompetitorTest {

    private GatewayStub gateway;

    @Before
    public void setUp() {
        gateway = startGateway();
        deviceReady(11.5458, 104.9181);
    }

    /** Drawer "E-wallet competitor agents" -> first-time sync prompt -> Sync starts Synchronize for competitors. */
    @Test
    public void openingTheModuleFirstTimeOffersTheSync() {
        MainActivity main = signIn("hq001");
        openCompetitorModule(main);
        Dialog prompt = dialogWith(R.id.textView_message);
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("HQ001\n" + main.getString(R.string.confirm_sync_first_time)));
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        Intent sync = nextStarted();
        assertEquals(Synchronize.class.getName(), sync.getComponent().getClassName());
        assertEquals("SYNC_COMPETITOR", sync.getStringExtra("SYNC_ACTION"));
    }

    /** Sync: Synchronize -> SynchronizeDataCompetitor lists each province with its count and fills CompetitorDB. */
    @Test
    public void syncFillsTheAgentsProvinceByProvince() {
        MainActivity main = signIn("hq001");
        SynchronizeDataCompetitor sync = syncCompetitors(main);
        ListView list = sync.findViewById(R.id.listView_sync_sale_point);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Phnom Penh") && shown.contains("4"));
        assertEquals(7, new CompetitorDB(sync).getCompetitorAgent().size());
        assertEquals("hq001", new CompetitorDB(sync).getAccountSync());
    }

    /** Map: agents within the radius around the fix; the radius setting widens it; 10 agents in one place make a cluster. */
    @Test
    public void mapShowsNearbyAgentsByRadiusAndClusters() {
        for (int i = 0; i < 10; i++) {
            gateway.data().add(new Row("competitorAgent").set("agentId", "" + (100 + i)).set("competitorId", "2")
                    .set("agentName", "Stall " + i).set("branchCode", "PNP").set("latitude", "11.555" + i).set("longitude", "104.925"));
        }
        CompetitorMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !agentsShown(map).isEmpty());
        assertEquals("[True Money Street 310, Wing Chamkar Mon]", agentsShown(map).toString());
        assertEquals(1000.0, radiusOf(map), 0);

        shadowOf(map).clickMenuItem(R.id.settings);
        Dialog radius = dialogWith(R.id.radio_3km);
        ((RadioButton) radius.findViewById(R.id.radio_3km)).setChecked(true);
        click(radius.getWindow().getDecorView(), R.id.btn_set);
        assertEquals(3000.0, radiusOf(map), 0);
        assertEquals("[AMK Daun Penh, True Money Street 310, Wing Central Market, Wing Chamkar Mon]", agentsShown(map).toString());
        Map<Marker, Cluster<?>> clusters = shown(map, "clusterMarkers");
        assertEquals(1, clusters.size());
        Marker cluster = clusters.keySet().iterator().next();
        assertEquals(10, clusters.get(cluster).getSize());

        ((GoogleMap.OnMarkerClickListener) field(mapOf(map), "onMarkerClickListener")).onMarkerClick(cluster);
        CameraPosition camera = (CameraPosition) field(mapOf(map), "camera");
        assertEquals(11.55545, camera.target.latitude, 1e-6);
    }

    /** Add: the form's lists come from the gateway, a point picked on SelectLocationActivity, a photo; the new agent shows on the map. */
    @Test
    public void addAgentFromTheMap() throws Exception {
        CompetitorMapManagement map = openMap(syncedMain("hq001"));
        click(map.getWindow().getDecorView(), R.id.btn_create_competitor);
        Intent addIntent = nextStarted();
        AddCompetitorActivity add = start(AddCompetitorActivity.class, addIntent);
        View form = add.getWindow().getDecorView();
        waitFor(() -> ((ListView) add.findViewById(R.id.list_competitor)).getAdapter() != null
                && ((ListView) add.findViewById(R.id.list_kind_of_agent)).getAdapter() != null
                && ((ListView) add.findViewById(R.id.list_branch)).getAdapter() != null);
        click(form, R.id.lnCompetitor);
        pick(add, R.id.list_competitor, "AMK");
        type(form, R.id.textView_search_agent_name, "AMK Street 63");
        type(form, R.id.edit_contact_competitor, "85516700099");
        click(form, R.id.lnAgentType);
        pick(add, R.id.list_kind_of_agent, "Small");
        click(form, R.id.lnBranch);
        pick(add, R.id.list_branch, "Phnom Penh");
        waitFor(() -> ((ListView) add.findViewById(R.id.list_district)).getAdapter() != null);
        click(form, R.id.lnDistrict);
        pick(add, R.id.list_district, "Chamkar Mon");
        type(form, R.id.textView_search_showroom, "Chamkar Mon Showroom");
        type(form, R.id.edit_address_competitor, "Street 63, corner 294");

        click(form, R.id.ivSelectLocation);
        Intent selectIntent = nextStarted();
        SelectLocationActivity select = start(SelectLocationActivity.class, selectIntent);
        ((GoogleMap.OnMapClickListener) field(mapOf(select), "onMapClickListener")).onMapClick(new LatLng(11.5466, 104.9175));
        click(select.getWindow().getDecorView(), R.id.btnSelect);
        shadowOf(add).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("11.5466", ((TextView) add.findViewById(R.id.text_latitude)).getText().toString());

        takePhoto(add, R.id.lnImage);
        click(form, R.id.btnSubmit);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        shadowOf(map).receiveResult(addIntent, Activity.RESULT_OK, null);
        assertTrue(agentsShown(map).toString(), agentsShown(map).contains("AMK Street 63"));
        Row added = gateway.data().find("competitorAgent", "agentName", "AMK Street 63");
        assertEquals("PNP01", added.get("districtCode"));
        assertEquals("Chamkar Mon Showroom", added.get("showroomId"));
    }

    // ------------------------------------------------------------------ helpers

    /** Clicks the row of a list whose text holds the given text. */
    private static void pick(android.app.Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The camera app a user has: the capture intent resolves, and the photo it takes is written where the app asked. */
    static void takePhoto(android.app.Activity screen, int buttonId) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        click(screen.getWindow().getDecorView(), buttonId);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        String path = screen.getSharedPreferences("MY_PREFS_NAME", 0).getString("mCurrentPhotoPath", "").substring("file:".length());
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static MainActivity syncedMain(String user) {
        MainActivity main = signIn(user);
        SynchronizeDataCompetitor sync = syncCompetitors(main);
        click(sync.getWindow().getDecorView(), R.id.btn_done);
        return start(MainActivity.class, nextStarted());
    }

    private static CompetitorMapManagement openMap(MainActivity main) {
        openCompetitorModule(main);
        click(main.getWindow().getDecorView(), R.id.btnCompetitorManagement);
        return start(CompetitorMapManagement.class, nextStarted());
    }

    private static GoogleMap mapOf(Object screen) {
        return (GoogleMap) field(screen, "map");
    }

    private static double radiusOf(Object screen) {
        List<?> circles = (List<?>) field(mapOf(screen), "circles");
        return (Double) field(circles.get(circles.size() - 1), "radius");
    }

    /** The map's single-agent markers (by name, sorted) or cluster markers, as its cluster renderer keeps them. */
    @SuppressWarnings("unchecked")
    private static <T> Map<Marker, T> shown(Object screen, String which) {
        Object manager = field(screen, "mClusterManager");
        return manager == null ? new HashMap<Marker, T>() : (Map<Marker, T>) field(field(manager, "renderer"), which);
    }

    private static List<String> agentsShown(Object screen) {
        List<String> names = new ArrayList<>();
        for (Object agent : shown(screen, "itemMarkers").values()) {
            names.add(((CompetitorAgent) agent).getAgentName());
        }
        Collections.sort(names);
        return names;
    }

    private static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static SynchronizeDataCompetitor syncCompetitors(MainActivity main) {
        openCompetitorModule(main);
        Dialog prompt = dialogWith(R.id.textView_message);
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        start(Synchronize.class, nextStarted());
        final SynchronizeDataCompetitor sync = start(SynchronizeDataCompetitor.class, nextStarted());
        waitFor(() -> ((TextView) sync.findViewById(R.id.btn_done)).getText().toString().equals(sync.getString(R.string.done)));
        return sync;
    }

    private static void openCompetitorModule(MainActivity main) {
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        String title = main.getString(R.string.e_wallet_competitor_agent);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavDrawerItem && ((NavDrawerItem) item).getTitle().equals(title)) {
                drawer.performItemClick(null, i, i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                sb.append(texts(l.getAdapter().getView(i, null, l)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
