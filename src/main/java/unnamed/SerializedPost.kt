package unnamed

import dralalio.launcher.savesystem.sql.stream.PostEntity
import dralalio.launcher.savesystem.sql.stream.VoteOptionEntity

typealias SerializedPost = PostEntity

typealias SerializedVoteOption = VoteOptionEntity
