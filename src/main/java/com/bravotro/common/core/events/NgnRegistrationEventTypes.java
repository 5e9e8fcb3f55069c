/*
 * Outcomes of a SIP registration or unregistration attempt.
 */
package com.bravotro.common.core.events;

public enum NgnRegistrationEventTypes {
    REGISTRATION_OK,
    REGISTRATION_NOK,
    UNREGISTRATION_OK
}
