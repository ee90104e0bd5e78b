/*
 * Callback contract for datagrams: adding one yields a String result, and the reads return a
 * collaboration's datagrams since a timestamp or between a start and an end time.
 */
package net.dalnovan.eii.client.http.rest;

import java.util.List;

import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.http.Result;

public interface DatagramApi {

    void add(Datagram datagram, Result<net.dalnovan.eii.client.http.Error, String> result);

    void getSince(String collaborationUuid, long timestamp, Result<net.dalnovan.eii.client.http.Error, List<Datagram>> result);

    void getRange(String collaborationUuid, long startTime, long endTime, Result<net.dalnovan.eii.client.http.Error, List<Datagram>> result);

}
