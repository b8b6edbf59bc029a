// Stand-in for Simple Voice Chat's API handed to a plugin's initialize (none of its members are called here).
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
