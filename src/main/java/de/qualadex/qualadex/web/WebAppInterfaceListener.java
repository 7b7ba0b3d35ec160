/*
 * Picks the handler for a parsed web call; a null result makes WebAppInterface skip the call.
 */
package de.qualadex.qualadex.web;

public interface WebAppInterfaceListener {
    AbstractMethodsHandler handleWebCallback(WebAppInterfaceCallObject call);
}
