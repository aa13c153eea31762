/*
 * Shows the device's calendar events as a scrolling list with one row per day. refresh decides
 * whether to start a background CalendarFetchTask, which reads events through CalendarReader and
 * hands the flat list to EventAdapter.setEvents on the UI thread. setEvents reshapes that list in
 * place by splitting multi-day events, inserting empty days and dropping old entries, then sorts
 * it and groups it into DayEvents rows that getView renders. The task reads the activity field
 * when it runs, so it uses whatever setActivity stored by then. Scroll callbacks record the last
 * scroll time so that refresh can return the list to the top after a minute idle.
 */
package net.solronix.wallapp.mini.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.solronix.wallapp.R;

import events.CalendarEvent;
import events.CalendarReader;
import events.DayEvents;
import events.EventComparator;
import events.TimeFormat;
import util.ContextUtils;
import util.DateUtils;

public class CalendarEvents extends ListView {

    /**
     * True only when READ_CALENDAR is granted, so callers can check this before calling refresh.
     */
    public static boolean hasCalendarPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Supplies a fresh list that becomes the adapter's backing days list, which holds DayEvents
     * rows.
     */
    private static List newEventList() {
        return new ArrayList<DayEvents>();
    }

    public static void requestCalendarPermission(Activity activity) {
        // The request code passed here is the one the activity's permission-result callback
        // receives.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR}, 1005);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so the adapter is
     * only touched from the UI thread.
     */
    private class CalendarFetchTask extends AsyncTask<Void, Void, List> {
        protected List fetchInBackground(Void... params) {
            // Any exception is logged, the task is cancelled and null is returned; a cancelled
            // AsyncTask calls onCancelled instead of onPostExecute, so the adapter keeps its
            // previous rows.
            try {
                return fetchEvents();
            } catch (Exception e) {
                Log.e("MakeRequestTask", e.toString());
                cancel(true);
                return null;
            }
        }

        private List fetchEvents() {
            // Reads the outer view's activity field on the worker thread at the moment the task
            // runs.
            return CalendarReader.readEvents(activity, -1L, 100);
        }

        protected void showEvents(List output) {
            // The constructor always installs an EventAdapter, so this cast holds.
            EventAdapter adapter = (EventAdapter) getAdapter();
            adapter.setEvents(output);
        }

        @Override
        protected List doInBackground(Void... params) {
            return fetchInBackground(params);
        }

        @Override
        protected void onPostExecute(List output) {
            showEvents(output);
        }
    }

    private static class EventAdapter extends ArrayAdapter {
        static {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(2, 0xFF00AAFF);
            todayBackground = drawable;
            drawable = new GradientDrawable();
            drawable.setStroke(0, Color.BLACK);
            defaultBackground = drawable;
        }

        private static Drawable todayBackground;
        private static Drawable defaultBackground;
        final List days;
        private final LayoutInflater inflater;

        public EventAdapter(Context context) {
            // Every adapter starts with its own empty list.
            this(context, CalendarEvents.newEventList());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when ListView supplies one, otherwise inflates a new one.
            View view = convertView == null ? inflater.inflate(R.layout.calendar_day, parent, false) : convertView;
            DayEvents day = (DayEvents) days.get(position);
            TextView dateView = view.findViewById(R.id.event_date);
            String dateStr = day.getDate();
            dateView.setText(dateStr);
            TextView dowView = view.findViewById(R.id.event_dow);
            dowView.setText(day.getDayOfWeek());
            // A row gets the highlight only when its date string equals the string dateString
            // gives for the current time.
            view.setBackground(CalendarEvent.dateString(System.currentTimeMillis()).equals(dateStr)
                    ? todayBackground : defaultBackground);
            ViewGroup eventsContainer = view.findViewById(R.id.event_container);
            // A recycled row still holds the previous day's event views, so they are cleared
            // before this day's events are added.
            eventsContainer.removeAllViews();
            for (CalendarEvent event : day.getEvents()) {
                // Inflated with attachToRoot false so it can be configured first and then attached
                // by addView below.
                ViewGroup item = (ViewGroup) inflater.inflate(R.layout.calendar_event,
                        eventsContainer, false);
                TextView summaryView = item.findViewById(R.id.event_summary);
                TextView timeView = item.findViewById(R.id.event_time);
                String title = titleOf(event);
                summaryView.setText(title);
                summaryView.setTextColor(0xFFDDDDDD);
                String time = timeOf(event);
                // All-day events return null from timeOf; GONE also removes the space the time
                // line would take.
                if(time != null) {
                    timeView.setText(time);
                    timeView.setTextColor(0xFFDDDDDD);
                    timeView.setVisibility(View.VISIBLE);
                } else {
                    timeView.setVisibility(View.GONE);
                }
                // Each event item is tinted with its own event color.
                item.setBackgroundColor(event.getColor());
                eventsContainer.addView(item);
            }
            return view;
        }

        private EventAdapter(Context context, List objects) {
            // No layout resource is given because getView inflates its own layouts. days is the
            // same list object the superclass holds, so the clear and add calls in setEvents
            // change what getCount reports.
            super(context, -1, objects);
            this.days = objects;
            inflater = LayoutInflater.from(context);
        }

        // Adds placeholder entries for the days that have no events
        private void addEmptyDays(List<CalendarEvent> events) {
            // When the setting is off, no placeholder days are added.
            if (!ContextUtils.showEmptyDays(getContext())) {
                return;
            }

            // The walk below fills gaps between consecutive events, which needs them in start
            // order.
            Collections.sort(events, EventComparator.INSTANCE);
            List<CalendarEvent> addedEvents = new ArrayList<CalendarEvent>();
            Calendar calendar = Calendar.getInstance();
            long now = System.currentTimeMillis();
            // The cursor starts at midnight of the earlier of the first event's start and now;
            // with no events it starts at today's midnight.
            DateUtils.setToStartOfDay(calendar, Math.min(events.isEmpty() ? now : events.get(0).getStart(), now));
            for (CalendarEvent event : events) {
                // A later event on a day already passed by the cursor, such as a second event on
                // the same day, adds nothing.
                if (event.getStart() < calendar.getTimeInMillis()) {
                    continue;
                }
                String dateStr = CalendarEvent.dateString(event.getStart());
                // Adds one empty entry per day until the cursor reaches the event's date. Example:
                // cursor at Monday midnight, event on Wednesday gives empty Monday and Tuesday
                // entries; the next two lines then move the cursor to Thursday midnight. Days
                // after the last event get no placeholders.
                while (!CalendarEvent.dateString(calendar.getTimeInMillis()).equals(dateStr)) {
                    addedEvents.add(CalendarEvent.emptyDay(calendar.getTimeInMillis()));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                DateUtils.setToStartOfDay(calendar, event.getStart());
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Placeholders are appended only after the loop so the list is not changed while it is
            // iterated; setEvents sorts them into place later.
            events.addAll(addedEvents);
        }

        private static String titleOf(CalendarEvent event) {
            String title = event.getTitle();
            // A null or whitespace-only title is shown as "(No title)".
            return title == null || title.trim().isEmpty() ? "(No title)" : title;
        }

        private static String timeOf(CalendarEvent event) {
            if (event.isAllDay()) {
                return null;
            }
            // Non-all-day events show "start - end" formatted by TimeFormat.
            return TimeFormat.format(event.getStart()) + " - " +
                    TimeFormat.format(event.getEnd());
        }

        private void removeOldEvents(List<CalendarEvent> events) {
            long now = System.currentTimeMillis();
            for (int i = 0; i < events.size(); i++) {
                CalendarEvent event = events.get(i);
                // Drops events that started more than 24 hours (86400000 ms) ago; i is stepped
                // back after a removal so the next element, which shifted into slot i, is not
                // skipped.
                if (event.getStart() + 86400000L < now) {
                    events.remove(i);
                    i--;
                }
            }
        }

        // Splits events spanning several days into one entry per day
        private void expandMultiDayEvents(List<CalendarEvent> events) {
            Calendar calendar = Calendar.getInstance();
            List<CalendarEvent> newEvents = new ArrayList<CalendarEvent>();
            for (CalendarEvent event : events) {
                CalendarEvent originalEvent = null;
                while (event != null && !CalendarEvent.dateString(event.getStart())
                        .equals(CalendarEvent.dateString(event.getEnd()))) {
                    DateUtils.setToStartOfDay(calendar, event.getStart());
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    long start = calendar.getTimeInMillis();
                    // Stops when the next midnight is at or past the end, as for an event ending
                    // exactly at midnight, so no empty piece is made.
                    if (start >= event.getEnd()) {
                        break;
                    }
                    if (originalEvent == null) {
                        originalEvent = event;
                    }
                    event = new CalendarEvent(event.getId(), event.getTitle(), start, event.getEnd(),
                            event.getEnd() - start >= 86400000L,
                            event.getColor());
                    newEvents.add(event);
                }
                // The original event is cut to end at 23:59:59.999 of its own start day, so it
                // only covers that first day.
                if (originalEvent != null) {
                    long savedTime = calendar.getTimeInMillis();
                    DateUtils.setToStartOfDay(calendar, originalEvent.getStart());
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    calendar.add(Calendar.MILLISECOND, -1);
                    originalEvent.setEnd(calendar.getTimeInMillis());
                    calendar.setTimeInMillis(savedTime);
                }
            }
            // Pieces are appended after the loop so the list being iterated is not modified.
            events.addAll(newEvents);
        }

        /**
         * Order matters: splitting first lets the later pieces count as days when empty days are
         * added, and removeOldEvents runs after addEmptyDays so stale placeholders are pruned too.
         * The caller's list is changed in place.
         */
        public void setEvents(List<CalendarEvent> events) {
            expandMultiDayEvents(events);
            addEmptyDays(events);
            removeOldEvents(events);
            if(events.isEmpty()) {
                // With nothing left, a single message entry dated now keeps one row on screen.
                events.add(CalendarEvent.message(System.currentTimeMillis(),
                        "No events found. This app reads the events from Google Calendar" +
                                " app on the current device. Please setup your Calendar app."));
            }
            // Pieces and placeholders were appended at the end, so the list is sorted again before
            // grouping.
            Collections.sort(events, EventComparator.INSTANCE);
            days.clear();
            DayEvents day = null;
            for (CalendarEvent event : events) {
                if (day == null) {
                    day = new DayEvents(event.getDate(), event.getDayOfWeek());
                    days.add(day);
                }
                // Starts a new row whenever the date changes, so each row collects the run of
                // adjacent same-date events produced by the sort.
                if (!event.getDate().equals(day.getDate())) {
                    day = new DayEvents(event.getDate(), event.getDayOfWeek());
                    days.add(day);
                }
                day.add(event);
            }
            // days is the adapter's backing list, so notifying redraws the rows from it.
            notifyDataSetChanged();
        }
    }

    public static SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");

    /**
     * Zero at first, so the first refresh always fetches.
     */
    private long lastFetchTime;
    /**
     * Zero at first, so the first refresh also scrolls to the top.
     */
    private long lastScrollTime;
    private Activity activity;

    // Scrolls back to the top once the list has not been scrolled for a minute
    private void maybeScrollToTop(long now) {
        // Returns while the list was scrolled within the last 60000 ms (one minute).
        if(lastScrollTime + 60000 > now) {
            return;
        }
        // Resets the timer so the scroll back does not repeat on every refresh during the next
        // minute.
        updateScrollTime();
        smoothScrollToPosition(0);
    }

    private void updateScrollTime() {
        lastScrollTime = System.currentTimeMillis();
    }

    /**
     * The scroll-to-top check runs on every call, even when the fetch is skipped. Without
     * forceRefresh a fetch runs at most every 300000 ms (five minutes): a call 4 minutes after the
     * last fetch returns here, one at 6 minutes fetches.
     */
    public void refresh(boolean forceRefresh) {
        long now = System.currentTimeMillis();
        maybeScrollToTop(now);
        if(!forceRefresh && now - lastFetchTime < 300000L) {
            return;
        }
        // The time is stored before the fetch starts, so a failed fetch still counts toward the
        // five-minute wait.
        lastFetchTime = now;
        getResultsFromApi();
    }

    public CalendarEvents(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new EventAdapter(context));
        // Any scroll callback marks the list as recently scrolled, which postpones the automatic
        // return to the top.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                updateScrollTime();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                updateScrollTime();
            }
        });
    }

    private void getResultsFromApi() {
        // A fresh task is made each time because an AsyncTask instance can only be executed once.
        new CalendarFetchTask().execute();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
