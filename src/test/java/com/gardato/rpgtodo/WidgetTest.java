/*
 * Covers the home-screen widgets: the RemoteViewsFactory from TasksAppWidgetService, the three
 * providers declared in the manifest, the refresh that follows each task change, and the data and
 * read-only content providers. Rows are rendered by applying the factory's RemoteViews as a widget
 * host would (row). When clicks or measured size matter, the row is put into a ListView through a
 * one-item adapter (show). Each factory() result is loaded once and must be closed with onDestroy;
 * the activity assertions consume started intents in order.
 */
package com.gardato.rpgtodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.appwidget.IAppWidgetService;
import com.gardato.rpgtodo.appwidget.TasksAppWidgetProviderLarge;
import com.gardato.rpgtodo.appwidget.TasksAppWidgetProviderMedium;
import com.gardato.rpgtodo.appwidget.TasksAppWidgetProviderSmall;
import com.gardato.rpgtodo.appwidget.TasksAppWidgetService;

import unnamed.AppUtils;
import unnamed.Attribute;
import unnamed.DateTime;
import unnamed.Priority;
import unnamed.Task;
import unnamed.TasksContract;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widgetListsTodaysOpenTaskButNotNextWeeks() {
        long character = character();
        // Due at 23:59 today, so it is listed; the task due a week out is not.
        addTask(character, "Today", Priority.LOW, DateTime.startOfToday().addDays(1).addMinutes(-1).toMillis());
        addTask(character, "Next week", Priority.LOW, DateTime.startOfToday().addDays(7).toMillis());

        RemoteViewsFactory factory = factory();
        assertEquals(1, factory.getCount());
        assertEquals("Today", AppHost.visibleTexts(row(factory, 0, null)).get(0));
        factory.onDestroy();
    }

    @Test
    public void rowsShowBannerTimeOrShortDateAndOverdueColour() {
        Application app = AppHost.app();
        long character = character();
        long todayMidnight = DateTime.startOfToday().toMillis();
        addTask(character, "Overdue", Priority.HIGH, todayMidnight);
        addTask(character, "Tonight", Priority.LOW, DateTime.startOfToday().addDays(1).toMillis() - 1);
        addTask(character, "Tomorrow", Priority.MEDIUM, DateTime.startOfToday().addDays(1).addMinutes(720).toMillis());
        // Six rows are inserted but only three are expected: another character's task, the undated
        // one and the completed one are left out.
        addTask(character + 1, "Other character", Priority.HIGH, todayMidnight);
        addTask(character, "No date", Priority.HIGH, 922337203685477L);
        Task done = addTask(character, "Done", Priority.HIGH, todayMidnight);
        done.completedDateTime = System.currentTimeMillis() - 1000;
        AppUtils.updateTask(app.getContentResolver(), done);

        RemoteViewsFactory factory = factory();
        assertEquals(3, factory.getCount());
        int normal = app.getColor(R.color.textDateNormal);
        int overdue = app.getColor(R.color.textDateOverdue);
        // Due at today's midnight, which has passed, so it shows the time in the locale format and
        // the overdue colour; the banner follows HIGH priority.
        assertRow(row(factory, 0, null), "Overdue", DateFormat.getTimeFormat(app).format(new Date(todayMidnight)),
                overdue, R.drawable.widget_banner_high);
        // Due in today's last millisecond, so it shows the short word for today rather than a
        // time.
        assertRow(row(factory, 1, null), "Tonight", app.getString(R.string.date_todayVeryShort), normal, R.drawable.widget_banner_low);
        assertRow(row(factory, 2, null), "Tomorrow", app.getString(R.string.date_tomorrowVeryShort), normal,
                R.drawable.widget_banner_medium);
        factory.onDestroy();
    }

    @Test
    public void widgetOfEachSizeFromTheManifestOpensTheAppsScreens() throws Exception {
        Application app = AppHost.app();
        addTask(character(), "Task", Priority.NONE, DateTime.startOfToday().addDays(1).toMillis());
        PackageManager pm = app.getPackageManager();
        // The factory service must require the remote-views binding permission.
        assertEquals("android.permission.BIND_REMOTEVIEWS", pm.resolveService(
                new Intent(app, TasksAppWidgetService.class), 0).serviceInfo.permission);
        // Finds every receiver in this package that handles widget updates, with its metadata, so
        // sizes missing from the manifest would fail the name check.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        List<String> names = new ArrayList<>();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        RemoteViewsFactory factory = factory();
        for (ResolveInfo receiver : receivers) {
            names.add(receiver.activityInfo.name);
            // The provider metadata holds the resource id of the widget info XML.
            XmlResourceParser info = app.getResources().getXml(
                    receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Skips forward to the first start tag, the root element, whose attributes hold
            // initialLayout.
            while (info.next() != XmlResourceParser.START_TAG) {
            }
            int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            // Robolectric creates a widget for that provider class and layout; getViewFor returns
            // the view the provider's RemoteViews were applied to.
            View widget = widgets.getViewFor(widgets.createWidget(
                    Class.forName(receiver.activityInfo.name).asSubclass(AppWidgetProvider.class), layout));

            assertOpens(widget.findViewById(R.id.widgetTitle).performClick(), MainActivity.class, "ShowMenu");
            assertOpens(widget.findViewById(R.id.widgetEmptyView).performClick(), MainActivity.class, "ShowTasks");
            assertOpens(widget.findViewById(R.id.widgetAddButton).performClick(), TaskDetailsActivity.class, "AddTask");
            ListView list = widget.findViewById(R.id.widgetListView);
            // The first row is shown inside the widget's own list and laid out so the item click
            // below reaches its fill-in intent.
            View row = show(row(factory, 0, list), list);
            AppHost.layout(list);
            assertOpens(list.performItemClick(row, 0, 0), MainActivity.class, "ShowTasks");
        }
        factory.onDestroy();
        // Sorted so that the comparison does not depend on manifest order: exactly the three size
        // providers must be found.
        names.sort(null);
        assertEquals(Arrays.asList(TasksAppWidgetProviderLarge.class.getName(), TasksAppWidgetProviderMedium.class.getName(),
                TasksAppWidgetProviderSmall.class.getName()), names);
    }

    @Test
    public void smallWidgetShowsATaskRowAtItsDeclaredMinimumSize() throws Exception {
        Application app = AppHost.app();
        addTask(character(), "Task", Priority.NONE, DateTime.startOfToday().addDays(1).toMillis());
        XmlResourceParser info = app.getResources().getXml(R.xml.widget_small);
        while (info.next() != XmlResourceParser.START_TAG) {
        }
        // Index 0 is the declared minimum width and index 1 the minimum height, with 0 as the
        // fallback.
        TypedArray size = app.getResources().obtainAttributes(info, new int[] { android.R.attr.minWidth, android.R.attr.minHeight });
        View widget = LayoutInflater.from(app).inflate(R.layout.widget_basic, null);
        RemoteViewsFactory factory = factory();
        View row = show(row(factory, 0, null), widget.findViewById(R.id.widgetListView));
        factory.onDestroy();
        // Laid out at exactly the declared minimum size, the row must still get a height above
        // zero.
        AppHost.layout(widget, size.getDimensionPixelSize(0, 0), size.getDimensionPixelSize(1, 0));
        assertTrue(row.getHeight() > 0);
    }

    @Test
    public void addingCompletingPostponingAndDeletingRefreshEveryWidget() {
        Application app = AppHost.app();
        long character = character();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        List<Integer> notified = new ArrayList<>();
        // Swaps AppWidgetManager's private mService for a proxy that records the widget ids of
        // notifyAppWidgetViewDataChanged calls targeting widgetListView and returns null for every
        // other call.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[] { IAppWidgetService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("notifyAppWidgetViewDataChanged") && (int) args[2] == R.id.widgetListView) {
                        for (int id : (int[]) args[1]) {
                            notified.add(id);
                        }
                    }
                    return null;
                }));
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // One widget of each size, so each refresh must reach all three ids.
        HashSet<Integer> all = new HashSet<>(Arrays.asList(widgets.createWidget(TasksAppWidgetProviderSmall.class, R.layout.widget_basic),
                widgets.createWidget(TasksAppWidgetProviderMedium.class, R.layout.widget_basic),
                widgets.createWidget(TasksAppWidgetProviderLarge.class, R.layout.widget_basic)));

        Task task = newTask(character, "Task", Priority.LOW, DateTime.startOfToday().addDays(1).toMillis());
        RequestService.startSaveTask(app, task, new Task());
        AppHost.runServices();
        assertEquals(all, new HashSet<>(notified));
        long id;
        // The only task in the provider, so its first row gives the saved id.
        try (Cursor tasks = app.getContentResolver().query(TasksContract.CONTENT_URI, null, null, null, null)) {
            tasks.moveToFirst();
            id = tasks.getLong(tasks.getColumnIndexOrThrow("_id"));
        }
        // Postponing, completing and deleting must each notify every widget again, with the record
        // cleared before each change.
        for (Runnable change : new Runnable[] { () -> RequestService.startPostponeTask(app, id, 1),
                () -> RequestService.startCompleteTask(app, id, System.currentTimeMillis()),
                () -> RequestService.startDeleteTask(app, id) }) {
            notified.clear();
            change.run();
            AppHost.runServices();
            assertEquals(all, new HashSet<>(notified));
        }
    }

    @Test
    public void dataProviderAnswersTasksAndCharactersAndNotifies() {
        ContentResolver resolver = AppHost.app().getContentResolver();
        Uri base = Uri.parse("content://com.gardato.rpgtodo");
        // Collection paths answer the dir type and paths ending in an id answer the item type, for
        // tasks and characters alike.
        assertEquals("vnd.android.cursor.dir/vnd.com.rpgtodo.task", resolver.getType(Uri.withAppendedPath(base, "tasks")));
        assertEquals("vnd.android.cursor.item/vnd.com.rpgtodo.task", resolver.getType(Uri.withAppendedPath(base, "tasks/3")));
        assertEquals("vnd.android.cursor.dir/vnd.com.rpgtodo.character", resolver.getType(Uri.withAppendedPath(base, "characters")));
        assertEquals("vnd.android.cursor.item/vnd.com.rpgtodo.character", resolver.getType(Uri.withAppendedPath(base, "characters/3")));
        List<Uri> changes = new ArrayList<>();
        // Registered on the base URI with descendants included, so changes to tasks and characters
        // are all seen.
        resolver.registerContentObserver(base, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        ContentValues values = new ContentValues();
        values.put("Name", "Ann");
        Uri character = resolver.insert(Uri.withAppendedPath(base, "characters"), values);
        values.put("Name", "Bob");
        assertEquals(1, resolver.update(character, values, null, null));
        assertEquals("Bob", name(resolver, character));
        assertEquals(1, resolver.delete(character, null, null));
        // Insert, update and delete on the character's item URI each notify with that same item
        // URI.
        assertEquals(Arrays.asList(character, character, character), changes);

        changes.clear();
        Uri tasks = Uri.withAppendedPath(base, "tasks");
        values = new ContentValues();
        values.put("Title", "A");
        Uri task = resolver.insert(tasks, values);
        values.put("Title", "B");
        // The update goes through the collection URI with a selection and reports the one row
        // changed.
        assertEquals(1, resolver.update(tasks, values, "Title = ?", new String[] { "A" }));
        try (Cursor cursor = resolver.query(task, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("B", cursor.getString(cursor.getColumnIndexOrThrow("Title")));
        }
        assertEquals(1, resolver.delete(tasks, "Title = ?", new String[] { "B" }));
        // The task insert notifies with the new item URI, while the update and delete made through
        // the collection URI notify with that collection URI.
        assertEquals(Arrays.asList(task, tasks, tasks), changes);
    }

    @Test
    public void readOnlyProviderAnswersQueriesAndRefusesEveryWrite() {
        ContentResolver resolver = AppHost.app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("Name", "Ann");
        Uri character = resolver.insert(Uri.parse("content://com.gardato.rpgtodo/characters"), values);
        // The same character row, reached through the read-only authority by reusing its id.
        Uri readOnly = Uri.parse("content://com.gardato.rpgtodo.readonly/characters/" + character.getLastPathSegment());
        assertEquals("Ann", name(resolver, readOnly));

        values.put("Name", "Bob");
        for (Runnable write : new Runnable[] { () -> resolver.insert(TasksContract.READONLY_CONTENT_URI, values),
                () -> resolver.update(readOnly, values, null, null), () -> resolver.delete(readOnly, null, null) }) {
            // Each write must throw UnsupportedOperationException; the AssertionError from fail is
            // not caught, so an accepted write fails the test.
            try {
                write.run();
                fail("write accepted");
            } catch (UnsupportedOperationException expected) {
            }
        }
        // The name read through the writable provider shows the refused update left the row
        // unchanged.
        assertEquals("Ann", name(resolver, character));
    }

    private static long character() {
        // Ensures a character on every call and returns the id the request stored.
        RequestService.startEnsureCharacter(AppHost.app());
        AppHost.runServices();
        return AppHost.app().getSharedPreferences("taskhammer.pref", 0).getLong("CurrentCharacterId", -1);
    }

    private static Task newTask(long character, String title, Priority priority, long due) {
        Task task = new Task();
        task.title = title;
        task.difficulty = priority;
        task.statType = Attribute.STRENGTH;
        task.characterId = character;
        task.reminderDateTime = due;
        task.refreshDisplayFields();
        return task;
    }

    private static Task addTask(long character, String title, Priority priority, long due) {
        Task task = newTask(character, title, priority, due);
        // Keeps the inserted row id so that a later updateTask writes to this row.
        task.rowId = AppUtils.insertTask(AppHost.app().getContentResolver(), task);
        return task;
    }

    /** The factory the widget host gets from TasksAppWidgetService, after its first data load. */
    private static RemoteViewsFactory factory() {
        // Widget id 1 is passed as the host would when binding the service.
        Intent intent = new Intent(AppHost.app(), TasksAppWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        RemoteViewsFactory factory = Robolectric.buildService(TasksAppWidgetService.class, intent).create().get()
                .onGetViewFactory(intent);
        factory.onCreate();
        // Loads the data once, so getCount and getViewAt answer from it.
        factory.onDataSetChanged();
        return factory;
    }

    /** Applies the factory's row as the widget host does for an item of its list. */
    private static View row(RemoteViewsFactory factory, int position, ViewGroup list) {
        RemoteViews views = factory.getViewAt(position);
        // Marks the views as an item of a collection before applying them, as the host does for
        // list rows.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(AppHost.app(), list);
    }

    /** Makes the row the list's only item. */
    private static View show(View row, ListView list) {
        // The layout resource 0 is never inflated, because getView always returns the given row.
        list.setAdapter(new ArrayAdapter<String>(AppHost.app(), 0, new String[] { "" }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row;
            }
        });
        return row;
    }

    private static void assertRow(View row, String title, String date, int dateColour, int banner) {
        assertEquals(Arrays.asList(title, date), AppHost.visibleTexts(row));
        assertEquals(dateColour, ((TextView) row.findViewById(R.id.widgetItemDate)).getCurrentTextColor());
        // The banner is identified by the drawable resource its background was created from.
        assertEquals(banner, shadowOf(row.findViewById(R.id.widgetItemTitle).getBackground()).getCreatedFromResId());
    }

    /** The click was handled and started the activity with the action. */
    private static void assertOpens(boolean handled, Class<?> activity, String action) {
        assertTrue(handled);
        // Takes the next started activity off the queue, so consecutive calls check successive
        // clicks in order.
        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    private static String name(ContentResolver resolver, Uri character) {
        try (Cursor cursor = resolver.query(character, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow("Name"));
        }
    }
}
