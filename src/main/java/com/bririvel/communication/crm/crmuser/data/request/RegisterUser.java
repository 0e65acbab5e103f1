/*
 * Holds one registration as immutable values, set once in the constructor and only read
 * afterwards. Salutation and gender stay enums inside and become strings only when their getters
 * are called.
 */
package com.bririvel.communication.crm.crmuser.data.request;

import com.bririvel.communication.crm.JsonGender;
import com.bririvel.communication.crm.JsonSalutation;

/**
 * The values of a registration, as CrmUserCalls.registerUser sends them. The captcha challenge is
 * the id of a Captcha and the captcha response the text read from its image. Salutation and
 * gender are sent by their enum names; a null one is left out of the request.
 */
public class RegisterUser {

    /**
     * Kept as the enum and turned into its name only when read, so free text can't be passed here.
     */
    private final JsonSalutation salutation;
    private final String name;
    private final String surname;
    private final String email;
    private final String password;
    private final String language;
    /**
     * Primitive, so it can't be missing: an unset flag reads as false.
     */
    private final boolean termsFlag;
    private final JsonGender gender;
    /**
     * Nothing here ties it to captchaResponse; pairing the two is left to the caller.
     */
    private final String captchaChallenge;
    private final String captchaResponse;
    private final String country;
    private final boolean newsletter;
    private final String from;

    /**
     * Thirteen values in a fixed order, five of them adjacent Strings (name, surname, email,
     * password, language), so swapped arguments compile unnoticed; nothing is validated.
     */
    public RegisterUser(JsonSalutation salutation, String name, String surname, String email, String password,
                        String language, boolean termsFlag, JsonGender gender, String captchaChallenge,
                        String captchaResponse, String country, boolean newsletter, String from) {
        this.salutation = salutation;
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.password = password;
        this.language = language;
        this.termsFlag = termsFlag;
        this.gender = gender;
        this.captchaChallenge = captchaChallenge;
        this.captchaResponse = captchaResponse;
        this.country = country;
        this.newsletter = newsletter;
        this.from = from;
    }

    /**
     * A null salutation returns null instead of throwing from name(), which lets the request omit
     * it.
     */
    public String getSalutation() {
        return salutation == null ? null : salutation.name();
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getLanguage() {
        return language;
    }

    public boolean getTermsFlag() {
        return termsFlag;
    }

    /**
     * Same null handling as getSalutation.
     */
    public String getGender() {
        return gender == null ? null : gender.name();
    }

    public String getCaptchaChallenge() {
        return captchaChallenge;
    }

    public String getCaptchaResponse() {
        return captchaResponse;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Like the terms flag, false when not set.
     */
    public boolean getNewsletter() {
        return newsletter;
    }

    public String getFrom() {
        return from;
    }
}
