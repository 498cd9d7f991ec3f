/*
 * Models an event listing response, where "events" holds events with a name, owner, date, time,
 * coordinates, agenda, location, completion flag, id, type and a nested attendee array. Gson fills
 * the fields from the JSON keys. Event and EventAttendee also implement Parcelable, so they can be
 * written to an Android Parcel and rebuilt from it. Writing and reading happen field by field, in
 * one fixed order, in writeToParcel and the Parcel constructors. The CREATOR fields let Android
 * rebuild instances from that stream.
 */
package com.evrara.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventList implements JsonModel {

    @SerializedName("events")
    public ArrayList<Event> events;

    public ArrayList<Event> getEvents() {
        return events;
    }

    /**
     * Static nested, so it can declare the static CREATOR and be built without an enclosing
     * EventList.
     */
    public static class Event implements Parcelable, JsonModel {

        /**
         * Android calls createFromParcel to rebuild one event from a Parcel and newArray to
         * allocate arrays of events; both delegate straight to the constructor or to array
         * allocation.
         */
        public static final Creator<Event> CREATOR = new Creator<Event>() {
            @Override
            public Event createFromParcel(Parcel parcel) {
                return new Event(parcel);
            }

            @Override
            public Event[] newArray(int i) {
                return new Event[i];
            }
        };

        @SerializedName("event_image")
        public String image;

        @SerializedName("event_name")
        public String name;

        @SerializedName("owner_name")
        public String owner;

        @SerializedName("event_date")
        public String date;

        @SerializedName("event_time")
        public String time;

        /**
         * Coordinates are kept as strings, so callers parse them before any numeric use.
         */
        @SerializedName("event_lat")
        public String latitude;

        @SerializedName("event_lng")
        public String longitude;

        @SerializedName("event_agenda")
        public String agenda;

        @SerializedName("event_location")
        public String location;

        @SerializedName("is_event_complete")
        public boolean complete;

        @SerializedName("event_id")
        public String eventId;

        @SerializedName("event_type")
        public String eventType;

        @SerializedName("event_attendees")
        public ArrayList<EventAttendee> attendees;

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing either method
         * without the other shifts every later value into the wrong field.
         */
        protected Event(Parcel in) {
            image = in.readString();
            name = in.readString();
            owner = in.readString();
            date = in.readString();
            time = in.readString();
            latitude = in.readString();
            longitude = in.readString();
            agenda = in.readString();
            location = in.readString();
            // The flag travels as a single byte: true is written as 1, and any non-zero byte reads
            // back as true, e.g. writeByte(1) then readByte() = 1 gives complete = true.
            complete = in.readByte() != 0;
            eventId = in.readString();
            eventType = in.readString();
            // Rebuilds the attendee list through EventAttendee.CREATOR; a null list written by
            // writeTypedList comes back as null, not as an empty list.
            attendees = in.createTypedArrayList(EventAttendee.CREATOR);
        }

        public int compare(Event event) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((Event) o);
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getLocation() {
            return location;
        }

        public String getAgenda() {
            return agenda;
        }

        public String getOwner() {
            return owner;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getEventId() {
            return eventId;
        }

        public String getEventType() {
            return eventType;
        }

        public ArrayList<EventAttendee> getAttendees() {
            return attendees;
        }

        /**
         * 0 signals no special contents such as file descriptors; an event writes only strings,
         * one byte and a typed list.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The flags argument is ignored; the field order here is the contract that the Parcel
         * constructor relies on.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(image);
            parcel.writeString(name);
            parcel.writeString(owner);
            parcel.writeString(date);
            parcel.writeString(time);
            parcel.writeString(latitude);
            parcel.writeString(longitude);
            parcel.writeString(agenda);
            parcel.writeString(location);
            parcel.writeByte((byte) (complete ? 1 : 0));
            parcel.writeString(eventId);
            parcel.writeString(eventType);
            parcel.writeTypedList(attendees);
        }

        /**
         * Static nested inside Event, with its own CREATOR, so writeTypedList and
         * createTypedArrayList can carry attendees inside an event's parcel.
         */
        public static class EventAttendee implements Parcelable, JsonModel {

            public static final Creator<EventAttendee> CREATOR = new Creator<EventAttendee>() {
                @Override
                public EventAttendee createFromParcel(Parcel in) {
                    return new EventAttendee(in);
                }

                @Override
                public EventAttendee[] newArray(int size) {
                    return new EventAttendee[size];
                }
            };

            @SerializedName("user_id")
            public String userId;

            @SerializedName("name")
            public String name;

            @SerializedName("feedback")
            public String feedback;

            /**
             * Reads userId, name and feedback in the same order writeToParcel writes them.
             */
            protected EventAttendee(Parcel in) {
                userId = in.readString();
                name = in.readString();
                feedback = in.readString();
            }

            public int compare(EventAttendee eventAttendee) {
                return 0;
            }

            @Override
            public int compareTo(Object o) {
                return compare((EventAttendee) o);
            }

            public String getUserId() {
                return userId;
            }

            public String getName() {
                return name;
            }

            public String getFeedback() {
                return feedback;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(userId);
                dest.writeString(name);
                dest.writeString(feedback);
            }
        }
    }

    public int compare(EventList eventList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((EventList) o);
    }
}
