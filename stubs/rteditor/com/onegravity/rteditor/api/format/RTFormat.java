// Small stand-in for the unavailable rich-text editor library.
package com.onegravity.rteditor.api.format;

public enum RTFormat { PLAIN_TEXT, HTML }
