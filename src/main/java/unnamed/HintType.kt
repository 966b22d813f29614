package unnamed

/** The prompts of the home screen's hint bar, under the name the weather code uses: [PromptType]. */
typealias HintType = PromptType
