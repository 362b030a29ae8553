// Small stand-in for the unavailable rich-text editor library.
package com.onegravity.rteditor;

public interface RTToolbar {
    void setRTManager(RTManager manager);
}
