package org.welrario.drgd.sixl;

// Ad event, looked up by name through reflection (AdActivityController); sa is the fallback
public enum ho {
    sa
}
