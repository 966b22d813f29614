package unnamed

/**
 * Open subclass of [PluginGeneratedSerialDescriptor]; the arguments are passed to its
 * constructor unchanged.
 */
open class SerialDescriptorImpl(
    name: String,
    serializer: GeneratedSerializer<*>?,
    elementsCount: Int
) : PluginGeneratedSerialDescriptor(
    name,
    serializer,
    elementsCount,
)
