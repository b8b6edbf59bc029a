// Stand-in for Simple Voice Chat's common interface of the events a plugin can register handlers for.
package de.maxhenkel.voicechat.api.events;

public interface Event {
}
