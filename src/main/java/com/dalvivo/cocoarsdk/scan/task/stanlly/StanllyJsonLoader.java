package com.dalvivo.cocoarsdk.scan.task.stanlly;

import com.dalvivo.cocoarsdk.util.JSONLoader;

/**
 * The loader StanllyOpenTask uses for the token request; it fetches the same way as JSONLoader.
 */
public class StanllyJsonLoader extends JSONLoader {
}
