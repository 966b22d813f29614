package unnamed

/** A stream post as the database stores it. */
typealias SerializedPost = dralalio.launcher.savesystem.sql.stream.PostEntity

/** A vote option as the database stores it. */
typealias SerializedVoteOption = dralalio.launcher.savesystem.sql.stream.VoteOptionEntity
