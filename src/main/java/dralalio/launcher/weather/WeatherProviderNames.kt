package dralalio.launcher.weather

// Other names the files use for the weather provider and its companion's helpers.

typealias WeatherDataProvider = WeatherProvider
typealias WeatherUtils = WeatherProvider
typealias WeatherLocation = WeatherProvider
