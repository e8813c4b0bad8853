package ru.garlavex.mi.miband;

import android.appwidget.AppWidgetProvider;

/**
 * The home-screen widget; ActivityMain pushes the band's steps and battery to it after pairing.
 */
public class Widget extends AppWidgetProvider {
}
