package com.gardato.rpgtodo.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.gardato.rpgtodo.MainActivity;
import com.gardato.rpgtodo.R;
import com.gardato.rpgtodo.RequestService;
import com.gardato.rpgtodo.TaskDetailsActivity;

import unnamed.AppUtils;

/**
 * Renders the tasks widget for every id passed in. The Small, Medium and Large subclasses add
 * nothing, so each size behaves the same.
 */
public class TasksAppWidgetProvider extends AppWidgetProvider {

    public TasksAppWidgetProvider() {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {

            Intent intent = null;
            PendingIntent pendingIntent = null;
            RemoteViews rv = null;

            // Collection widgets (setRemoteAdapter, setEmptyView) need Honeycomb. Older devices
            // get a static item container that RequestService refreshes instead.
            if (AppUtils.isHoneycombOrLater()) {
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_basic);

                // EmptyView is the view displayed when the collection has no items. It should be a sibling of the collection view.
                rv.setEmptyView(R.id.widgetListView, R.id.widgetEmptyView);

                // Specify the service to provide data for the collection widget.
                intent = new Intent(context, TasksAppWidgetService.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Intent equality ignores extras. Encoding the whole intent, widget id included,
                // into its data URI makes each widget's adapter intent distinct, so widgets do not
                // share one factory.
                intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                rv.setRemoteAdapter(appWidgetId, R.id.widgetListView, intent);

                // Create an intent to launch MainActivity when Widget title is clicked
                intent = new Intent(context, MainActivity.class);
                intent.setAction("ShowMenu");
                // If MainActivity is already on top, it is reused and receives the new action
                // through onNewIntent instead of a second instance being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Every PendingIntent here uses request code 0. They stay separate only because
                // their actions differ, and FLAG_UPDATE_CURRENT replaces the extras of an existing
                // match.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.widgetTitle, pendingIntent);

                // Create an intent to launch MainActivity when list items, the widget or the empty view are clicked
                intent = new Intent(context, MainActivity.class);
                intent.setAction("ShowTasks");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Rows inside the list cannot take their own PendingIntent. This one serves as the
                // template for item clicks, and is also reused for the widget background and the
                // empty view.
                rv.setPendingIntentTemplate(R.id.widgetListView, pendingIntent);
                rv.setOnClickPendingIntent(R.id.widget, pendingIntent);
                rv.setOnClickPendingIntent(R.id.widgetEmptyView, pendingIntent);

                // Create intent to start TaskDetailsActivity to add a new Task
                intent = new Intent(context, TaskDetailsActivity.class);
                intent.setAction("AddTask");
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.widgetAddButton, pendingIntent);

            } else {
                Intent startActivityIntent;
                PendingIntent startActivityPendingIntent;

                rv = new RemoteViews(context.getPackageName(), R.layout.widget_basic);

                // Create an intent to launch MainActivity when Widget title is clicked
                startActivityIntent = new Intent(context, MainActivity.class);
                startActivityIntent.setAction("ShowMenu");
                startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityPendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.widgetTitle, startActivityPendingIntent);

                // Specify that clicking on the item container or Empty View should start MainActivity
                startActivityIntent = new Intent(context, MainActivity.class);
                startActivityIntent.setAction("ShowTasks");
                startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityPendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.widgetItemContainer, startActivityPendingIntent);
                rv.setOnClickPendingIntent(R.id.widgetEmptyView, startActivityPendingIntent);

                // Create intent to start TaskDetailsActivity to add a new Task
                startActivityIntent = new Intent(context, TaskDetailsActivity.class);
                // This intent has no action, and flags 0 means an existing matching PendingIntent
                // is reused unchanged.
                startActivityPendingIntent = PendingIntent.getActivity(context, 10001, startActivityIntent, 0);
                rv.setOnClickPendingIntent(R.id.widgetAddButton, startActivityPendingIntent);

                // Runs once per widget id in the loop, so updating several widgets starts several
                // refreshes.
                RequestService.startRefreshAppWidgets(context);
            }

            // Apply updates to this App Widget.
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }
}
