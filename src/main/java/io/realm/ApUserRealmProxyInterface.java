/*
 * Declares paired getters and setters for a name, nickname, date, float rating and a RealmList of
 * Reading samples.
 */
package io.realm;

import app.model.Reading;

import java.util.Date;

public interface ApUserRealmProxyInterface {
    void setRating(float value);

    RealmList<Reading> getSamples();

    void setName(String value);

    void setDate(Date value);

    String getName();

    Date getDate();

    String getNickname();

    float getRating();

    void setNickname(String value);

    void setSamples(RealmList<Reading> value);
}
