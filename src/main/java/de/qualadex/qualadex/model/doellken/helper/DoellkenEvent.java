/*
 * A plain holder for the event's title, start date and city, bound to JSON through its getters and
 * setters.
 */
package de.qualadex.qualadex.model.doellken.helper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.qualadex.qualadex.initialization.UnixTimestampSerializer;
import de.qualadex.qualadex.network.util.UnixTimestampDeserializer;

import java.util.Date;

/**
 * The next event the backend announces; the start date travels as Unix seconds both ways.
 */
public class DoellkenEvent {
    private String title;

    /**
     * The serializer divides milliseconds by 1000 with integer division. A date at 90,999 ms is
     * written as 90, so sub-second parts are dropped on the way out.
     */
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    private Date startDate;

    private String city;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
