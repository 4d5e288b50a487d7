-- entry script that the engine runs first
print("main scene")
