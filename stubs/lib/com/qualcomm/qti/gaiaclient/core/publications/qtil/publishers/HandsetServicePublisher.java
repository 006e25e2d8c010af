/* Placeholder for the GAIA client library type HandsetServicePublisher (com.qualcomm.qti, not served). */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

public final class HandsetServicePublisher {
}
