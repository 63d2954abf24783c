package pws.nactus.listener;

import pws.nactus.dto.CountryCode;

/** Implemented by the screen that hosts the country picker. */
public interface OnCountryCodeChange {
    void countryCodeChange(CountryCode countryCode);
}
