/*
 * Common type of the callbacks a TAServiceBase reports to.
 */
package com.tellefen.tymappplatform.TAService.TAService;

public interface TAServiceCallback {
}
