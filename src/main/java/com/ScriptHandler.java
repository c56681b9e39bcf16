package com;

/**
 * ScriptHandler: marks the objects that the scripts drive.
 */
public interface ScriptHandler {
}
