/*
 * Feeds the widget list by returning a new TasksWidgetFactory built from this service and the
 * application context; the intent is not read.
 */
package com.gardato.rpgtodo.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.TasksWidgetFactory;

public class TasksAppWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TasksWidgetFactory(this, this.getApplicationContext());
    }
}
