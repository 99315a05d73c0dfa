/*
 * Declares paired getters and setters for an int id, sixteen int values named first through
 * sixteenth, five string values named first through fifth, and one boolean value. Each getter has
 * a setter with the same suffix and type.
 */
package io.realm;

/**
 * No class in this document implements this interface; CommentRealmProxy implements
 * RealmObjectProxy only.
 */
public interface CommentRealmProxyInterface {
    int getFirstIntValue();

    void setFirstIntValue(int value);

    void setFirstStringValue(String value);

    void setSecondIntValue(int value);

    void setThirdIntValue(int value);

    int getSecondIntValue();

    void setFourthIntValue(int value);

    void setFifthIntValue(int value);

    int getThirdIntValue();

    String getFirstStringValue();

    void setSixthIntValue(int value);

    boolean getBooleanValue();

    int getFourthIntValue();

    int getFifthIntValue();

    int getSixthIntValue();

    int getSeventhIntValue();

    /**
     * The id is the only int accessor pair without an ordinal in its name.
     */
    int getId();

    String getSecondStringValue();

    String getThirdStringValue();

    int getEighthIntValue();

    void setSeventhIntValue(int value);

    void setId(int value);

    String getFourthStringValue();

    void setEighthIntValue(int value);

    int getNinthIntValue();

    void setNinthIntValue(int value);

    void setTenthIntValue(int value);

    void setEleventhIntValue(int value);

    int getTenthIntValue();

    void setTwelfthIntValue(int value);

    void setSecondStringValue(String value);

    int getEleventhIntValue();

    void setBooleanValue(boolean value);

    void setThirteenthIntValue(int value);

    int getTwelfthIntValue();

    void setThirdStringValue(String value);

    void setFourteenthIntValue(int value);

    String getFifthStringValue();

    int getThirteenthIntValue();

    int getFourteenthIntValue();

    int getFifteenthIntValue();

    void setFifteenthIntValue(int value);

    int getSixteenthIntValue();

    void setFourthStringValue(String value);

    void setSixteenthIntValue(int value);

    void setFifthStringValue(String value);
}
