// Stand-in for the Bmob data SDK's obfuscated response class com.b.a.V, handed to XListener.onSuccess.
package com.b.a;

public class V {
}
