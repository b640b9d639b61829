/*
 * An empty subclass: every widget update here runs the inherited TasksAppWidgetProvider logic
 * unchanged.
 */
package com.gardato.rpgtodo.appwidget;

public class TasksAppWidgetProviderMedium extends TasksAppWidgetProvider {
}
