/*
 * Callback that receives an ad event as an untyped Enum value.
 */
package org.welrario.drgd.sixl;

public interface AdEventListener {
    void onEvent(Enum event);
}
