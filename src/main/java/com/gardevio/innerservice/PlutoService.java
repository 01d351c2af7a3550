package com.gardevio.innerservice;

/**
 * A keep-alive service like InnerService, under the Pluto role.
 */
public class PlutoService extends InnerService {
}
