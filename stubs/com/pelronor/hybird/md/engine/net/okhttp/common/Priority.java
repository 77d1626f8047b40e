/*
 * Stand-in for the request priority of the networking library HttpControl was written against
 * (Fast Android Networking under the maker's package; no registry serves it). Own code written
 * from HttpControl's calls: queued requests on the shared executor run higher priority first.
 */
package com.pelronor.hybird.md.engine.net.okhttp.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH
}
