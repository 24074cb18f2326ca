/*
 * Supplies the text that tracking writes to the debug log.
 */
package de.zennoza.topnews.tracking;

interface Loggable {
    String getLogMessage();
}
