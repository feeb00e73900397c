/* libh: loaded by TopGameUnityActivity; nothing calls into it. */
